/*
 * Shows the stored payments in a vertical list. It draws an empty list first, then loads the
 * payments in a background task and swaps in a new adapter when they arrive. A null result is
 * treated as a load failure: an error toast is shown and the screen closes.
 */
package com.obdeno.eet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdeno.eet.adapter.PaymentsAdapter;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.tasks.LoadPaymentsTask;

import java.util.ArrayList;
import java.util.List;

public class PaymentsActivity extends ToolbarActivity
{
	private RecyclerView paymentsList;

	private LoadPaymentsTask loadPaymentsTask;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_payments;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.payments));

		paymentsList = (RecyclerView)findViewById(R.id.payments_list);
		paymentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Starts with an empty adapter so the list has something to draw before the load finishes.
		setAdapter(new ArrayList<Payment>());

		loadList();
	}

	private void loadList()
	{
		loadPaymentsTask = new LoadPaymentsTask(this) {
			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected void onCancelled() {
				hideProgress();
			}

			@Override
			protected void onCancelled(@Nullable List<Payment> payments) {
				hideProgress();
			}

			@Override
			protected void onPostExecute(List<Payment> payments)
			{
				hideProgress();

				// Null is the failure signal; an empty list still counts as a successful load.
				if(payments != null)
				{
					setAdapter(payments);
				}
				else
				{
					showToast(getString(R.string.error));
					finish();
				}
			}
		};
		loadPaymentsTask.execute();
	}

	private void setAdapter(List<Payment> payments)
	{
		// Each call builds a new adapter. Both callbacks are empty, so tapping or long-pressing a
		// row does nothing.
		paymentsList.setAdapter(new PaymentsAdapter(this, payments, new PaymentsAdapter.Callbacks() {
			@Override
			public void onPaymentClicked(Payment payment)
			{

			}

			@Override
			public void onPaymentLongClicked(Payment payment)
			{

			}
		}));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The load task is released after the base teardown, so a load still running when the
		// screen closes is handled there.
		Utils.destroyAsyncTask(loadPaymentsTask);
	}
}
