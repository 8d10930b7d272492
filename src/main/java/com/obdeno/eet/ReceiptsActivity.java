/*
 * Shows stored receipts in a vertical list, with a line counting the unsent ones. Each is loaded
 * by a background task that starts in onCreate and starts again after a send completes. The
 * activity binds to EetService from onStart to onStop, and the send menu action can only start a
 * send while that binding has delivered the service. Send progress and completion arrive as
 * main-thread events. Progress updates the dialog message; completion hides the dialog and reloads
 * both the list and the count.
 */
package com.obdeno.eet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obdeno.eet.adapter.ReceiptsAdapter;
import com.obdeno.eet.event.DialogMessageEvent;
import com.obdeno.eet.event.EetReceiptsSendCompletedEvent;
import com.obdeno.eet.event.EetReceiptsSendProgressUpdateEvent;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.service.EetService;
import com.obdeno.eet.tasks.LoadReceiptsTask;
import com.obdeno.eet.tasks.LoadUnsentReceiptsCountTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptsActivity extends ToolbarActivity implements ServiceConnection {
    private RecyclerView receiptsList;
    private TextView unsentReceiptsCount;
    /**
     * The newest list and count tasks are kept here so onDestroy can pass them to
     * Utils.destroyAsyncTask; each reload overwrites the reference with the new task.
     */
    private LoadReceiptsTask loadReceiptsTask;
    private LoadUnsentReceiptsCountTask loadUnsentReceiptsCountTask;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null until the bind is
     * delivered, and while it is null the send action does nothing.
     */
    private EetService eetService;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_receipts;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.receipts));

        receiptsList = (RecyclerView) findViewById(R.id.receipts_list);
        receiptsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        unsentReceiptsCount = (TextView) findViewById(R.id.unsentReceiptsCount);

        // An empty adapter goes in first so the list has one before the load task returns;
        // setAdapter replaces it with the loaded receipts.
        setAdapter(new ArrayList<Receipt>());
        loadList();
        loadUnsentReceiptsCount();
    }

    private void loadUnsentReceiptsCount() {
        loadUnsentReceiptsCountTask = new LoadUnsentReceiptsCountTask(this) {
            @Override
            protected void onPostExecute(Long unsentReceiptsCountValue) {
                // The count picks one of four string resources: 0 uses fixed text, and 1, 2 to 4,
                // and 5 or more each format the number into their own pattern. For example, 3
                // selects two_to_four_unsent_receipts.
                if (unsentReceiptsCountValue == 0) {
                    unsentReceiptsCount.setText(R.string.no_unsent_receipts);
                }
                else if (unsentReceiptsCountValue == 1) {
                    unsentReceiptsCount.setText(String.format(getString(R.string.one_unsent_receipt), unsentReceiptsCountValue));
                }
                else if (unsentReceiptsCountValue > 1 && unsentReceiptsCountValue < 5) {
                    unsentReceiptsCount.setText(String.format(getString(R.string.two_to_four_unsent_receipts), unsentReceiptsCountValue));
                }
                else {
                    unsentReceiptsCount.setText(String.format(getString(R.string.five_or_more_unsent_receipts), unsentReceiptsCountValue));
                }
            }
        };

        loadUnsentReceiptsCountTask.execute();
    }

    private void loadList() {
        loadReceiptsTask = new LoadReceiptsTask(this) {
            @Override
            protected void onPreExecute() {
                // The progress shown here is hidden on completion and in both cancellation
                // overloads, so the indicator is removed however the task ends.
                showProgress();
            }

            @Override
            protected void onCancelled() {
                hideProgress();
            }

            @Override
            protected void onCancelled(List<Receipt> receipts) {
                hideProgress();
            }

            @Override
            protected void onPostExecute(List<Receipt> receipts) {
                hideProgress();

                // A null result counts as a failed load: an error toast appears and the screen
                // closes instead of showing an empty list.
                if (receipts != null) {
                    setAdapter(receipts);
                }
                else {
                    showToast(getString(R.string.error));
                    finish();
                }
            }
        };

        loadReceiptsTask.execute();
    }

    private void setAdapter(List<Receipt> receipts) {
        // Each call builds a new adapter rather than changing the old one, so a reload after
        // sending replaces the whole list.
        receiptsList.setAdapter(new ReceiptsAdapter(this, receipts, new ReceiptsAdapter.Callbacks() {
            @Override
            public void onReceiptClicked(final Receipt receipt) {
                Intent receiptIntent = new Intent(ReceiptsActivity.this, ReceiptActivity.class);
                // The detail screen receives only the receipt id, under the RECEIPT_ID extra key.
                receiptIntent.putExtra("RECEIPT_ID", receipt.getId());
                startActivity(receiptIntent);
            }

            @Override
            public void onReceiptLongClicked(final Receipt receipt) {

            }

        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.receipts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_send:
                // Taps are ignored while the service is unbound. A non-null static
                // multipleReceiptsSendThread means a send is already running, so only an info
                // dialog is shown.
                if (eetService != null) {
                    if (EetService.multipleReceiptsSendThread != null) {
                        showDialogMessage(new DialogMessageEvent(getString(R.string.info), getString(R.string.receipts_sending_in_progress)));
                    }
                    else {
                        // The dialog starts at progress 0; later values come from
                        // onEetReceiptsSendProgressUpdateEvent.
                        showProgressDialog(getString(R.string.sending_receipts));
                        setProgressMessage(0, getString(R.string.sending_receipts));
                        eetService.sendUnsentReceipts();
                    }
                }

                // action_send is consumed here even when no send started; any other item goes to
                // the superclass.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEetReceiptsSendCompletedEvent(EetReceiptsSendCompletedEvent event) {
        // The list and the count are both reloaded because sending changes which receipts are
        // unsent.
        hideProgressDialog();
        loadList();
        loadUnsentReceiptsCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEetReceiptsSendProgressUpdateEvent(EetReceiptsSendProgressUpdateEvent event) {
        setProgressMessage(event.progress, event.message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Both stored tasks go to the helper before the superclass teardown runs.
        Utils.destroyAsyncTask(loadReceiptsTask);
        Utils.destroyAsyncTask(loadUnsentReceiptsCountTask);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bind service
        Intent bindIntent = new Intent(this, EetService.class);
        // BIND_AUTO_CREATE creates the service if needed. The result reaches onServiceConnected
        // later on the main thread, not during onStart.
        bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds whether or not onServiceConnected has delivered the service yet. eetService is
     * cleared only in onServiceDisconnected.
     */
    @Override
    protected void onStop() {
        // Unbind
        unbindService(this);

        super.onStop();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        eetService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return an EetService.EetBinder, which only holds for a
        // binder from the same process.
        eetService = ((EetService.EetBinder)service).getService();
    }
}
