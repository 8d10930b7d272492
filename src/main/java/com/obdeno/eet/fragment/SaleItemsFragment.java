/*
 * Shows the lines of one sale in a swipeable list, keeps them in step with the database and shows
 * the sale total. Lines are loaded by LoadSaleItemsTask whenever the view is created or a
 * SaleItemsChangedEvent arrives. The task's sum and quantity are then posted as events, and this
 * fragment's own reloadSum subscriber writes the sum to the screen. The plus and minus buttons do
 * not edit data directly: they post increment and decrement events, which this fragment's
 * subscribers handle by editing the in-memory list, notifying the adapter and writing through
 * SaleItemService. Those subscribers receive events only between onStart and onStop, while the
 * fragment is registered on the default EventBus.
 */
package com.obdeno.eet.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.adapter.SaleItemsAdapter;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.event.CompleteSaleEvent;
import com.obdeno.eet.event.DecrementProductQuantityEvent;
import com.obdeno.eet.event.IncrementProductQuantityEvent;
import com.obdeno.eet.event.SaleItemsChangedEvent;
import com.obdeno.eet.event.SaleItemsQuantityChangedEvent;
import com.obdeno.eet.event.SaleItemsSumChangedEvent;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.service.SaleItemService;
import com.obdeno.eet.tasks.LoadSaleItemsTask;

import java.sql.SQLException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaleItemsFragment extends Fragment {
    private static final String SALE = "SALE";

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView itemsListView;
    private TextView priceSumView;
    private Button completeSaleButton;

    private Sale sale;

    private SaleItemsAdapter saleItemsAdapter;
    private LoadSaleItemsTask loadSaleItemsTask;

    /**
     * Shared with the adapter. The increment, decrement and remove paths edit this list in place,
     * while a reload replaces it with the task's own list.
     */
    private ArrayList<SaleItem> saleItems = new ArrayList<>();

    /**
     * Read once in onCreate and passed to every SaleItem created here, so a later change of the
     * setting only takes effect when the fragment is created again.
     */
    private boolean isVatPayer;

    /**
     * The sale travels in the arguments bundle under SALE. onCreate reads it from there unless
     * saved state holds a copy, so an instance made with the plain constructor has no sale to
     * read.
     */
    public static SaleItemsFragment createInstance(Sale sale) {
        SaleItemsFragment fragment = new SaleItemsFragment();

        Bundle args = new Bundle();
        args.putParcelable(SALE, sale);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred over the arguments, so the sale written in onSaveInstanceState
        // is the one restored after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(SALE))
            sale = savedInstanceState.getParcelable(SALE);
        else
            sale = getArguments().getParcelable(SALE);

        isVatPayer = DbHelper.getInstance(getContext())
                .getSettingsDao()
                .getSettingBoolean("IS_VAT_PAYER");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_sale_items, container, false);

        priceSumView = (TextView)view.findViewById(R.id.saleSum);

        completeSaleButton = (Button)view.findViewById(R.id.completeSale);
        completeSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted with no sale data; what completing the sale means is left to whichever
                // subscriber is registered for CompleteSaleEvent.
                EventBus.getDefault().post(new CompleteSaleEvent());
            }
        });

        itemsListView = (RecyclerView)view.findViewById(R.id.itemsList);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        itemsListView.setLayoutManager(linearLayoutManager);

        // Button presses become events keyed by product and price, not direct edits, so they reach
        // incrementProductQuantity and decrementProductQuantity through the bus.
        saleItemsAdapter = new SaleItemsAdapter(getActivity(), saleItems, new SaleItemsAdapter.Callbacks() {
            @Override
            public void onAddClicked(SaleItem saleItem, int position) {
                EventBus.getDefault().post(new IncrementProductQuantityEvent(saleItem.getProduct(), saleItem.getPrice()));
            }

            @Override
            public void onRemoveClicked(SaleItem saleItem, int position) {
                EventBus.getDefault().post(new DecrementProductQuantityEvent(saleItem.getProduct(), saleItem.getPrice()));
            }
        });
        itemsListView.setAdapter(saleItemsAdapter);

        setUpItemTouchHelper();
        setUpAnimationDecoratorHelper();

        // Each new view starts a fresh load, so the list and the total are refreshed after the
        // view is recreated.
        reloadSaleItems();

        return view;
    }

    public void reloadSaleItems() {
        // Only the latest task is kept in loadSaleItemsTask, so onDestroy hands just that one to
        // Utils.destroyAsyncTask.
        loadSaleItemsTask = new LoadSaleItemsTask(getActivity(), sale.getId()) {
            @Override
            protected void onPostExecute(LoadSaleItemsTaskResult loadSaleItemsTaskResult) {
                // isAdded drops results that arrive after the fragment has left its activity. A
                // null result changes nothing and posts no events.
                if (isAdded() && loadSaleItemsTaskResult != null) {
                    onSaleItemsReloaded(loadSaleItemsTaskResult.saleItems);
                    // This fragment also receives the sum event through reloadSum, which is how
                    // the total label gets updated after a load.
                    EventBus.getDefault().post(new SaleItemsSumChangedEvent(loadSaleItemsTaskResult.saleSum));
                    EventBus.getDefault().post(new SaleItemsQuantityChangedEvent(loadSaleItemsTaskResult.saleQty));
                }
            }
        };
        loadSaleItemsTask.execute();
    }

    private void onSaleItemsReloaded(ArrayList<SaleItem> newItems) {
        // Skips the adapter refresh when the loaded list equals the current one element by
        // element, so a reload that brings no change does not redraw the whole list.
        if (!areSameItems(newItems)) {
            saleItems = newItems;
            saleItemsAdapter.setSaleItems(newItems);
            saleItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists match only when their sizes are equal and each pair at the same index is equal under
     * SaleItem.equals. Order matters, so the same lines in another order count as different.
     */
    private boolean areSameItems(ArrayList<SaleItem> newItems) {
        if (saleItems.size() == newItems.size()) {
            for (int i = 0; i < saleItems.size(); i++) {
                if (!saleItems.get(i).equals(newItems.get(i)))
                    return false;
            }
            return true;
        }
        else return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadSum(SaleItemsSumChangedEvent event) {
        priceSumView.setText(String.format("%s Kč", NumberHelper.formatNumber(event.sum)));
    }

    /**
     * Deletes from the database first and only then from the list and adapter, so if the delete
     * throws, the list is left as it was and the error is logged. A position outside the list,
     * such as RecyclerView.NO_POSITION (-1), makes get throw and is logged the same way.
     */
    public void removeSaleItem(final int position) {
        try {
            SaleItem saleItem = saleItems.get(position);

            SaleItemService.deleteSaleItem(getActivity(), saleItem);

            saleItems.remove(position);
            saleItemsAdapter.notifyItemRemoved(position);
        }
        catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Any change announced on the bus triggers a full reload from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaleItemChanged(SaleItemsChangedEvent event) {
        reloadSaleItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void incrementProductQuantity(IncrementProductQuantityEvent event) throws SQLException {
        // A line matches only on both product id and price, so the same product posted at a
        // different price gets a line of its own.
        for (int i = 0; i < saleItems.size(); i++) {
            if (saleItems.get(i).getProduct().getId().equals(event.product.getId()) && saleItems.get(i).getPrice().equals(event.price)) {
                saleItems.get(i).incrementQuantity();
                saleItemsAdapter.setSaleItems(saleItems);
                saleItemsAdapter.notifyItemChanged(i);

                SaleItemService.updateSaleItem(getActivity(), saleItems.get(i));
                return;
            }
        }

        // No line matched, so a new line for this sale is created, stored through SaleItemService
        // and appended. With three lines already shown, it is announced to the adapter as inserted
        // at index 3.
        SaleItem saleItem = new SaleItem(sale, event.product, event.price, isVatPayer);

        saleItem.onCreate();
        SaleItemService.createSaleItem(getActivity(), saleItem);

        saleItems.add(saleItem);
        saleItemsAdapter.setSaleItems(saleItems);
        saleItemsAdapter.notifyItemInserted(saleItems.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decrementProductQuantity(DecrementProductQuantityEvent event) throws SQLException {
        // A decrement that matches no line does nothing.
        for (int i = 0; i < saleItems.size(); i++) {
            if (saleItems.get(i).getProduct().getId().equals(event.product.getId()) && saleItems.get(i).getPrice().equals(event.price)) {

                // The check runs before decrementing. A line at quantity 1 is deleted rather than
                // kept at 0.
                if (saleItems.get(i).getQuantity() <= 1) {
                    // removeSaleItem also deletes the row from the database and removes it from
                    // the adapter.
                    removeSaleItem(i);
                    return;
                }

                saleItems.get(i).decrementQuantity();
                saleItemsAdapter.setSaleItems(saleItems);
                saleItemsAdapter.notifyItemChanged(i);

                SaleItemService.updateSaleItem(getActivity(), saleItems.get(i));

                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // sale is null only if neither saved state nor arguments supplied one; in that case
        // nothing is stored.
        if (sale != null)
            outState.putParcelable(SALE, sale);
    }

    @Override
    public void onDestroy() {
        Utils.destroyAsyncTask(loadSaleItemsTask);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // lifetime. Events posted while the fragment is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A left swipe on a row deletes its sale line. While the row slides, a red strip with the
     * remove text is drawn in the space it uncovers.
     */
    private void setUpItemTouchHelper() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            int xMarkMargin;
            boolean initiated;
            private Paint textPaint;

            private float textWidth;

            private float textHeight;


            // Runs lazily on the first draw because it needs getResources. It also measures the
            // remove text once, so each later frame reuses the stored width.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMarkMargin = (int) getResources().getDimension(R.dimen.icon_remove_margin);
                initiated = true;

                textPaint = new Paint();
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                textHeight = getResources().getDimension(R.dimen.text_large);
                textPaint.setTextSize(textHeight);
                textWidth = textPaint.measureText(getResources().getString(R.string.remove));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // getAdapterPosition can be NO_POSITION here; removeSaleItem catches the resulting
                // exception and logs it.
                removeSaleItem(viewHolder.getAdapterPosition());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // An item already being removed has no position, so nothing is drawn for it.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (!initiated) {
                    init();
                }

                // dX is negative for a left swipe, so the red area runs from the item's right edge
                // back by the swiped distance. With right 1080 and dX -200 it spans 880 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int itemHeight = itemView.getBottom() - itemView.getTop();
                // The text is right-aligned inside the margin: its left edge is the row's right
                // edge minus the margin minus the measured text width.
                int rectLeft = itemView.getRight() - xMarkMargin - (int) textWidth;
                int rectRight = itemView.getRight() - xMarkMargin;

                // textTopCoord centres a box of textHeight in the row, and drawText takes a
                // baseline, so textHeight is added back. A row with top 100, height 120 and text
                // height 40 gives a text top of 140 and a baseline of 180.
                int textTopCoord = itemView.getTop() + (itemHeight - (int) textHeight) / 2;

                c.drawText(getResources().getString(R.string.remove), rectLeft, textTopCoord + (int) textHeight, textPaint);

                // super draws the row itself, shifted by dX, over the background drawn above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(itemsListView);
    }

    /**
     * While the item animator runs, fills with red the gap between rows that are sliding into
     * place, so a removed row's space stays red until the rows close up.
     */
    private void setUpAnimationDecoratorHelper() {
        itemsListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // Outside an animation only the default decoration drawing runs.
                if (parent.getItemAnimator().isRunning()) {
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    int left = 0;
                    int right = parent.getWidth();

                    int top = 0;
                    int bottom = 0;

                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getLayoutManager().getChildAt(i);
                        // A negative translationY marks a row still above its final place and
                        // moving down; a positive one marks a row below its place and moving up.
                        // The loop keeps the last row of the first kind and the first of the
                        // second, the two rows that bound the gap.
                        if (child.getTranslationY() < 0) {
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }
                    // With both rows, the gap lies between their current edges. With only one, it
                    // runs between that row's current edge and its laid-out edge; for example, a
                    // row coming up with top 300 and translationY 120 gives a fill from 300 to
                    // 420. With neither, top and bottom stay 0 and the fill is empty.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }

                super.onDraw(c, parent, state);
            }

        });

    }

}
