/*
 * Runs the cash-payment screen for one sale. It loads the sale total in the background, rounds it
 * half-up to whole units, and keeps what the customer has handed over as a stack of running totals
 * in paidAmounts. The pay keyboard fragment (through CashPayEvent) and typing in the paid field
 * both push onto that stack, and back press pops it; each change is followed by onPaidChanged,
 * which redraws the paid field and the change due. The finish button is wired only once the
 * receipt service connects, and the service callbacks either open ReceiptActivity or raise dialogs
 * whose buttons retry, resend or leave.
 */
package com.obdeno.eet;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.SingleButtonDialog;
import com.obdeno.eet.event.CashPayEvent;
import com.obdeno.eet.fragment.PayKeyboardFragment;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.tasks.LoadSaleItemsTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentCashActivity extends EetServiceReceiptsActivity
	implements DoubleButtonDialog.DoubleButtonDialogResult, SingleButtonDialog.SingleButtonDialogResult
{
	/**
	 * Key shared by the launching intent extra and the saved instance state; PAID_AMOUNTS is used
	 * only for saved state.
	 */
	public static final String SALE_ID = "SALE_ID";
	public static final String PAID_AMOUNTS = "PAID_AMOUNTS";

	private String saleId;
	// History of paid totals; the last entry is the current one, back press undoes it
	private ArrayList<Integer> paidAmounts;

	private LoadSaleItemsTask loadSaleItemsTask;

	private TextView toPayView;
	private EditText paidView;
	private TextView toReturnView;

	private TextView currencyPaidView;
	private TextView currencyToPayView;
	private TextView currencyToReturnView;

	private TextView finishPaymentButton;

	private BigDecimal toPay;
	private BigDecimal rounding;
	private int toPayRounded;
	private int toReturn;

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_payment_cash;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Platba v hotovosti");

		// State is restored only when both keys are present, and onSaveInstanceState skips SALE_ID
		// when it is null, so in that case the sale id is read from the intent again and the
		// history restarts at 0.
		if(savedInstanceState != null && savedInstanceState.containsKey(SALE_ID) && savedInstanceState.containsKey(PAID_AMOUNTS))
		{
			saleId = savedInstanceState.getString(SALE_ID);
			paidAmounts = savedInstanceState.getIntegerArrayList(PAID_AMOUNTS);
		}
		else
		{
			saleId = getIntent().getStringExtra(SALE_ID);
			paidAmounts = new ArrayList<>();
			// Seeding with 0 keeps the list non-empty from the start, so every size()-1 read is
			// valid; onBackPressed never pops the last entry.
			paidAmounts.add(0);
		}

		toPayView = (TextView)findViewById(R.id.toPay);
		paidView = (EditText)findViewById(R.id.paid);
		toReturnView = (TextView)findViewById(R.id.toReturn);

		paidView.setSelectAllOnFocus(true);
		paidView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A typed value is pushed as a new entry rather than replacing the last one, so
				// back press can undo it; text that fails the digit check pushes 0.
				if(!hasFocus)
				{
					if(NumberHelper.isDigitsOnly(paidView.getText().toString()))
					{
						int value = Integer.parseInt(paidView.getText().toString());
						paidAmounts.add(value);

						paidView.setText(NumberHelper.formatNumber(value, "0"));

						onPaidChanged();
					}
					else
					{
						paidAmounts.add(0);
						onPaidChanged();
					}
				}
			}
		});
		paidView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Clearing focus fires the focus listener above, which commits the typed
					// amount; returning false leaves the editor's default handling in place.
					paidView.clearFocus();
					Utils.hideKeyboard(paidView);
				}

				return false;
			}
		});

		currencyPaidView = (TextView)findViewById(R.id.currencyPaid);
		currencyToPayView = (TextView)findViewById(R.id.currencyToPay);
		currencyToReturnView = (TextView)findViewById(R.id.currencyToReturn);

		finishPaymentButton = (TextView)findViewById(R.id.finishPayment);

		loadSaleItemsTask = new LoadSaleItemsTask(this, saleId) {
			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected void onCancelled() {
				hideProgress();
			}

			@Override
			protected void onCancelled(@Nullable LoadSaleItemsTaskResult loadSaleItemsTaskResult) {
				hideProgress();
			}

			@Override
			protected void onPostExecute(LoadSaleItemsTaskResult loadSaleItemsTaskResult)
			{
				hideProgress();

				// toPay keeps two decimals, toPayRounded is whole units and rounding is their
				// difference. Example: saleSum 123.45 gives 123.45, 123 and -0.45; saleSum 99.50
				// gives 99.50, 100 and 0.50.
				toPay = loadSaleItemsTaskResult.saleSum.setScale(2, RoundingMode.HALF_UP);
				toPayRounded = loadSaleItemsTaskResult.saleSum.setScale(0, RoundingMode.HALF_UP).intValue();

				rounding = new BigDecimal(toPayRounded).subtract(toPay).setScale(2, RoundingMode.HALF_UP);

				toPayView.setText(NumberHelper.formatNumber(toPayRounded, "#,##0"));

				// Until this point toPayRounded is still 0, so any earlier redraw shows the whole
				// paid amount as change.
				onPaidChanged();
			}
		};
		loadSaleItemsTask.execute();

		initPayKeyboard();
	}

	private int getPaidAmount()
	{
		return paidAmounts.get(paidAmounts.size()-1);
	}

	private void initPayKeyboard()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment restored by the FragmentManager after recreation is reused, so a second
		// keyboard is not added to the holder.
		PayKeyboardFragment fragment = (PayKeyboardFragment)fragmentManager.findFragmentById(R.id.payKeyboardHolder);

		if(fragment == null)
		{
			fragment = new PayKeyboardFragment();
			fragmentManager.beginTransaction().add(R.id.payKeyboardHolder, fragment).commit();
		}
	}

	/**
	 * Keyboard amounts add onto the current total as a new entry: with history [0, 200], an event
	 * of 100 appends 300.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPaid(CashPayEvent cashPayEvent)
	{
		paidAmounts.add(paidAmounts.get(paidAmounts.size()-1)+cashPayEvent.amount);

		onPaidChanged();
	}

	private void onPaidChanged()
	{
		paidView.setText(NumberHelper.formatNumber(paidAmounts.get(paidAmounts.size()-1), "0"));

		// Example: paid 300 against a rounded total of 123 gives 177; paid 100 gives -23, which is
		// shown in the negative colour.
		toReturn = paidAmounts.get(paidAmounts.size()-1)-toPayRounded;

		if(toReturn < 0)
		{
			toReturnView.setTextColor(ContextCompat.getColor(this, R.color.payment_cash_text_negative));
		}
		else
		{
			toReturnView.setTextColor(ContextCompat.getColor(this, R.color.payment_cash_text));
		}

		toReturnView.setText(NumberHelper.formatNumber(toReturn, "#,##0"));
	}

	@Override
	public void onBackPressed()
	{
		// Back press works in three steps: it first leaves the paid field (committing its value
		// through the focus listener), then undoes one entry, and only leaves the screen when just
		// the seed entry remains.
		if(paidView.isFocused())
		{
			paidView.clearFocus();
		}
		else if(paidAmounts.size() > 1)
		{
			paidAmounts.remove(paidAmounts.size()-1);
			onPaidChanged();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		Utils.destroyAsyncTask(loadSaleItemsTask);

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(saleId != null)
		{
			outState.putString(SALE_ID, saleId);
		}
		outState.putIntegerArrayList(PAID_AMOUNTS, paidAmounts);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		super.onServiceConnected(name, service);

		// The listener is attached only after the service connects because createReceipt calls
		// eetService; before that, taps on the button do nothing.
		finishPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createReceipt();
			}
		});
	}

	private void createReceipt()
	{
		try
		{
			// Nothing is sent before the total has loaded or while the paid amount is below the
			// rounded total. All amounts go out with two decimal places.
			if(toPay != null && getPaidAmount() >= toPayRounded)
			{
				showProgressDialog(getString(R.string.sending_receipt));

				// Sends the unrounded total, the rounded total and the rounding difference, plus a
				// cash Payment of the rounded total, the paid amount and the change as plain
				// strings. With the example above these are 123.45, 123.00, -0.45, then 123.00,
				// 300.00 and 177.00.
				eetService.createDemoReceipt(
						saleId,
						toPay,
						new BigDecimal(toPayRounded).setScale(2, RoundingMode.HALF_UP),
						rounding,
						new Payment(
								DbHelper.getInstance(PaymentCashActivity.this).getPaymentTypeDao().getCashPaymentType(),
								new BigDecimal(toPayRounded).setScale(2, RoundingMode.HALF_UP).toPlainString(),
								new BigDecimal(getPaidAmount()).setScale(2, RoundingMode.HALF_UP).toPlainString(),
								new BigDecimal(toReturn).setScale(2, RoundingMode.HALF_UP).toPlainString()
						)
				);
			}
		}
		catch(Exception e)
		{
			// Failures are only logged, so the screen stays as it was and the user can tap again.
			AppLog.logError(e);
		}
	}

	@Override
	public void onSuccess(String receiptId)
	{
		hideProgressDialog();

		// A real send returns only an id, while a demo send returns the full receipt; the two
		// startReceiptActivity overloads pass one or the other to ReceiptActivity.
		startReceiptActivity(receiptId);
	}

	@Override
	public void onDemoSuccess(FullReceipt fullReceipt)
	{
		super.onDemoSuccess(fullReceipt);

		startReceiptActivity(fullReceipt);
	}

	private void startReceiptActivity(String receiptId)
	{
		Intent intent = new Intent(PaymentCashActivity.this, ReceiptActivity.class);
		intent.putExtra("RECEIPT_ID", receiptId);
		// Marks ReceiptActivity as opened from a payment rather than from elsewhere.
		intent.putExtra("IS_FROM_PAYMENT", true);

		startActivity(intent);
	}

	private void startReceiptActivity(FullReceipt fullReceipt)
	{
		Intent intent = new Intent(PaymentCashActivity.this, ReceiptActivity.class);
		intent.putExtra("RECEIPT", fullReceipt);
		intent.putExtra("IS_FROM_PAYMENT", true);

		startActivity(intent);
	}

	@Override
	public void onConnectionError(String receiptId, String message)
	{
		super.onConnectionError(receiptId, message);
	}

	@Override
	public void onCriticalError(String message)
	{
		super.onCriticalError(message);
	}

	@Override
	public void onServerError(String message)
	{
		super.onServerError(message);
	}

	@Override
	public void onNonCriticalError(String receiptId, String message)
	{
		super.onNonCriticalError(receiptId, message);
	}

	@Override
	public void onVerificationSuccess()
	{
		super.onVerificationSuccess();
	}

	@Override
	public void onVerificationError(String message)
	{
		super.onVerificationError(message);
	}

	@Override
	public void onAppError(String message)
	{
		super.onAppError(message);
	}

	@Override
	public void onPositiveButtonClicked(int dialogId, @Nullable Bundle arguments)
	{
		switch(dialogId)
		{
			// Critical, server and app errors retry by building and sending the receipt again from
			// the current amounts.
			case CRITICAL_ERROR_DIALOG_ID:
			case SERVER_ERROR_DIALOG_ID:
			case APP_ERROR_DIALOG_ID:
				createReceipt();
				break;
			case CONNECTION_ERROR_DIALOG_ID:
				showProgressDialog(getString(R.string.sending_receipt));
				// A connection error keeps the receipt id in the dialog arguments, so only a
				// resend of that receipt is requested.
				eetService.resendReceipt(arguments.getString("RECEIPT_ID"));
				break;
			default:
				break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int dialogId, @Nullable Bundle arguments)
	{
		switch(dialogId)
		{
			case CONNECTION_ERROR_DIALOG_ID:
				// Declining the resend still opens the stored receipt by its id.
				startReceiptActivity(arguments.getString("RECEIPT_ID"));
				break;
			default:
				break;
		}
	}

	@Override
	public void onDialogButtonClicked(int dialogId, @Nullable Bundle arguments)
	{
		switch(dialogId)
		{
			case VERIFICATION_OK_DIALOG_ID:
			case VERIFICATION_ERROR_DIALOG_ID:
				// Calls the base back press directly, bypassing this class's undo logic, so the
				// screen closes whatever the paid history holds.
				super.onBackPressed();
				break;
			case NON_CRITICAL_ERROR_DIALOG_ID:
				startReceiptActivity(arguments.getString("RECEIPT_ID"));
				break;
			default:
				break;
		}
	}
}
