/*
 * Runs a calculator screen for a one-off sale. Digit and operator buttons build a token list,
 * which is shown as text, evaluated with exp4j into a two-decimal amount and, on completion,
 * passed to a background task that creates a sale and opens the payment screen. For VAT payers, a
 * load task fetches the default VAT and the VAT list before the buttons are wired, and a picked
 * VAT comes back through the dialog callback. The token list, result and VAT state are kept across
 * recreation in the saved-instance bundle, and both task references are handed to a helper on
 * destroy.
 */
package com.obdeno.eet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.VatPickerDialog;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.QuickSaleExpression;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.Vat;
import com.obdeno.eet.tasks.CreateQuickSaleTask;
import com.obdeno.eet.tasks.LoadQuickSaleTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Calculator and a sale complete button.
 */
public class QuickSaleActivity extends ToolbarActivity implements VatPickerDialog.Callbacks {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; the restore branch needs EXPRESSIONS
     * and RESULT, plus VAT_LIST for VAT payers, otherwise it starts fresh and the saved tokens are
     * not used.
     */
    private static final String SELECTED_VAT = "SELECTED_VAT";
    private static final String VAT_LIST = "VAT_LIST";
    private static final String EXPRESSIONS = "EXPRESSIONS";
    private static final String RESULT = "RESULT";

    /**
     * The references are kept so onDestroy can pass them to the helper; the create task is also
     * checked for RUNNING so a second tap cannot start another sale while one is being created.
     */
    private LoadQuickSaleTask loadQuickSaleTask;
    private CreateQuickSaleTask createQuickSaleTask;

    private TextView operationsView;
    private TextView resultView;

    /**
     * Ordered calculation tokens; addExpression keeps number and operation tokens alternating and
     * starting with a number, so a list might read 12, *, 3.
     */
    private ArrayList<QuickSaleExpression> expressions;
    /**
     * Last evaluated amount at scale 2, or null on a fresh start, after clear or after an
     * evaluation error; a null result blocks completing the sale.
     */
    private BigDecimal result;

    /* VAT related fields */
    private boolean isVatPayer;
    /**
     * Passed to the create-sale task; it stays null for non-payers because it is only assigned on
     * VAT payer paths and from the picker dialog, which only payers can open.
     */
    private Vat vat;
    /**
     * Choices offered by the picker dialog; it is saved only once loaded, so a recreation before
     * the load ends triggers a new load.
     */
    private ArrayList<Vat> vatList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title.
        setTitle(getString(R.string.quick_sale));

        // Show back button in action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Load is VAT payer.
        isVatPayer = DbHelper.getInstance(this)
                .getSettingsDao()
                .getSettingBoolean("IS_VAT_PAYER");

        /* Handle restored state. A VAT payer whose VAT list had not loaded yet loads it anew. */
        if (savedInstanceState != null
                && savedInstanceState.containsKey(EXPRESSIONS)
                && savedInstanceState.containsKey(RESULT)
                && (!isVatPayer || savedInstanceState.containsKey(VAT_LIST))) {

            expressions = savedInstanceState.getParcelableArrayList(EXPRESSIONS);

            String resultString = savedInstanceState.getString(RESULT);
            // RESULT may hold null when nothing was computed; the plain string form rebuilds the
            // same value and scale, e.g. "36.00".
            result = resultString == null ? null : new BigDecimal(resultString);

            if (isVatPayer) {
                vat = savedInstanceState.getParcelable(SELECTED_VAT);
                vatList = savedInstanceState.getParcelableArrayList(VAT_LIST);
            }

            // Init UI.
            init();

            if (isVatPayer) {
                refreshVatDisplayValue(vat);
            }
        } else {

            // Init expressions with empty list.
            expressions = new ArrayList<>();

            // Non-payers wire the calculator at once, while payers get no button listeners until
            // the load task finishes and calls init.
            if (isVatPayer) {

                // Create and execute load VAT task.
                loadQuickSaleTask = new LoadQuickSaleTask(this) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Progress is hidden again in onPostExecute and in both cancel callbacks,
                        // so each shown way the task can end removes it.
                        showProgress();
                    }

                    @Override
                    protected void onPostExecute(LoadQuickSaleTaskResult result) {
                        hideProgress();

                        // Set values.
                        vat = result.baseVat;
                        // The load result supplies both the default VAT and the list the picker
                        // dialog later offers.
                        vatList = result.vatList;

                        // Finish UI.
                        init();

                        // Display default vat.
                        refreshVatDisplayValue(vat);
                    }

                    @Override
                    protected void onCancelled() {
                        hideProgress();
                    }

                    @Override
                    protected void onCancelled(LoadQuickSaleTaskResult result) {
                        hideProgress();
                    }
                };
                loadQuickSaleTask.execute();
            } else {
                init();
            }
        }
    }

    /**
     * Wires views and buttons, then shows the current result and tokens; each onCreate path
     * reaches it once, directly or after the VAT load.
     */
    private void init() {
        // TextView showing current numbers and operations.
        operationsView = (TextView) findViewById(R.id.operations);
        resultView = (TextView) findViewById(R.id.result);

        initCalculator();
        initResult();
        refreshOperationsView();
    }

    /**
     * Tracing the keys ., 5, +, -, 3: "." becomes a new token "0.", 5 is appended to it, + is
     * added, - replaces +, and 3 starts a new token, giving 0.5, -, 3. An operation pressed on an
     * empty list is dropped.
     */
    private void addExpression(QuickSaleExpression expression) {
        if (expressions.isEmpty()) {
            // If operation is number add the expression to the list. Don't add non-numeric expression at the start of the list.
            if (expression.isNumber()) {
                // Add leading zero if the number starts with point.
                if (expression.getValue().equals(".")) {
                    // A lone point as the first key becomes "0.", so a number token never begins
                    // with a bare point.
                    expression.setValue("0" + expression.getValue());
                }
                expressions.add(expression);
            }
        } else {
            QuickSaleExpression lastExpression = expressions.get(expressions.size() - 1);

            // An operation after a number starts a new token, while a second operation in a row
            // overwrites the first instead of stacking, so + then * leaves only *.
            if (lastExpression.isNumber()) {
                // Consecutive number keys build one token, e.g. 1 then 2 gives "12".
                if (expression.isNumber()) {
                    // If the actual and last expressions are "number" expressions, then append the value to the last one.
                    lastExpression.addValue(expression.getValue());
                } else {
                    // If the actual expression is non-numeric, add as a new one.
                    expressions.add(expression);
                }
            } else {
                if (expression.isNumber()) {
                    // Add leading zero if the number starts with point.
                    if (expression.getValue().equals(".")) {
                        expression.setValue("0" + expression.getValue());
                    }

                    expressions.add(expression);
                } else {
                    // If the last expression is non-numeric, then replace its value with the new one.
                    lastExpression.setValue(expression.getValue());
                }
            }
        }

        // Each key redraws the operations line, even when the key was dropped; the result view
        // changes only through computeResult or initResult.
        refreshOperationsView();
    }

    /**
     * Replaces the list with a new one; result is reset separately by the clear button handler.
     */
    private void clearExpressions() {
        // Clear expressions.
        expressions = new ArrayList<>();

        refreshOperationsView();
    }

    private void initResult() {
        // A null result shows 0 rather than an error, which covers both a fresh start and the
        // clear button.
        if (result == null) {
            resultView.setText("0");
        } else {
            resultView.setText(NumberHelper.formatNumber(result));
        }
    }

    /**
     * Evaluates the code string with exp4j; for 0.1+0.2 the double 0.30000000000000004 becomes
     * 0.30 after setScale(2, HALF_UP), and 2/3 becomes 0.67.
     */
    private void computeResult() {
        try {
            // Build and evaluate operation.
            Expression expression = new ExpressionBuilder(getExpressionsCodeString()).build();

            double resultDouble = expression.evaluate();
            // new BigDecimal(double) throws NumberFormatException for NaN or infinity; as a
            // subclass of IllegalArgumentException it lands in the catch below.
            result = new BigDecimal(resultDouble).setScale(2, RoundingMode.HALF_UP);

            resultView.setText(NumberHelper.formatNumber(result));
        } catch (ArithmeticException | IllegalArgumentException e) {
            // Nulling the result on failure makes complete-sale skip task creation, and the view
            // shows the error string instead of an old amount.
            result = null;

            resultView.setText(R.string.error);
        }
    }

    /**
     * Joins raw token values without separators for exp4j; tokens 12, *, 3, + give "12*3" because
     * only a final operation is dropped, and an empty list gives an empty string.
     */
    private String getExpressionsCodeString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < expressions.size(); i++) {
            QuickSaleExpression expression = expressions.get(i);

            // Skip a trailing operation.
            if (i == expressions.size() - 1 && expression.getType() == QuickSaleExpression.TYPE_OPERATION) {
                break;
            }

            stringBuilder.append(expression.getValue());
        }

        return stringBuilder.toString();
    }

    private void refreshOperationsView() {
        operationsView.setText(getExpressionsDisplayString());
    }

    /**
     * Uses display values, each followed by a space, so the shown text may differ from the string
     * that is evaluated.
     */
    private String getExpressionsDisplayString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (QuickSaleExpression quickSaleExpression : expressions) {
            stringBuilder.append(quickSaleExpression.getDisplayValue());
            stringBuilder.append(" ");
        }

        return stringBuilder.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save expressions and result string.
        outState.putParcelableArrayList(EXPRESSIONS, expressions);
        // Stored as a plain string or null because onCreate rebuilds it with new
        // BigDecimal(String), keeping scale 2.
        outState.putString(RESULT, result == null ? null : result.toPlainString());

        if (isVatPayer) {
            // Save selected VAT and vat list.
            outState.putParcelable(SELECTED_VAT, vat);

            // The list is left out until loaded, which makes the next onCreate take the loading
            // path.
            if (vatList != null) {
                outState.putParcelableArrayList(VAT_LIST, vatList);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_quick_sale;
    }

    /**
     * Digits and the point create TYPE_NUMBER tokens, and the four operators create TYPE_OPERATION
     * tokens holding the symbols exp4j evaluates.
     */
    private void initCalculator() {
        findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "0"));
            }
        });

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "1"));
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "2"));
            }
        });

        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "3"));
            }
        });

        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "4"));
            }
        });

        findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "5"));
            }
        });

        findViewById(R.id.btn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "6"));
            }
        });

        findViewById(R.id.btn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "7"));
            }
        });

        findViewById(R.id.btn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "8"));
            }
        });

        findViewById(R.id.btn9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "9"));
            }
        });

        findViewById(R.id.btnDecimal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_NUMBER, "."));
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_OPERATION, "+"));
            }
        });

        findViewById(R.id.btnDivide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_OPERATION, "/"));
            }
        });

        findViewById(R.id.btnMultiply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_OPERATION, "*"));
            }
        });

        findViewById(R.id.btnSubtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpression(new QuickSaleExpression(QuickSaleExpression.TYPE_OPERATION, "-"));
            }
        });

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearExpressions();

                // clearExpressions leaves result untouched, so it is nulled here and initResult
                // resets the display to 0.
                result = null; // Also reset the result.
                initResult();
            }
        });

        findViewById(R.id.btnEquals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeResult();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish activity and discard current work.
                finish();
            }
        });

        if (isVatPayer) {
            findViewById(R.id.btnVat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog answers through onVatSelected, which updates vat and the button
                    // label.
                    showDialog(VatPickerDialog.newInstance(vatList));
                }
            });
        } else {
            findViewById(R.id.btnVat).setVisibility(View.GONE);
        }

        // Computing first means the sale uses the currently typed tokens even if equals was not
        // pressed; an evaluation error leaves result null and nothing is created.
        findViewById(R.id.btnCompleteSale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compute result of expression.
                computeResult();

                // Create the task, or create another one if the previous is no longer running.
                if (result != null && (createQuickSaleTask == null ||
                        !createQuickSaleTask.getStatus().equals(AsyncTask.Status.RUNNING))) {

                    // The task gets the amount as a plain string at scale 2, e.g. "36.00", and the
                    // selected VAT.
                    createQuickSaleTask = new CreateQuickSaleTask(QuickSaleActivity.this, result.toPlainString(), "Prodej", "", 1L, vat) {
                        @Override
                        protected void onPostExecute(Sale sale) {
                            // A null sale leaves the user on this screen with their tokens intact.
                            if (sale != null) {
                                // Start activity with sale to be paid.
                                Intent intent = new Intent(QuickSaleActivity.this, PaymentActivity.class);
                                // PaymentActivity receives the new sale's id under SALE_ID;
                                // finishing afterwards means back navigation does not return to
                                // this calculator.
                                intent.putExtra("SALE_ID", sale.getId());
                                startActivity(intent);

                                // Finish quick sale activity.
                                finish();
                            }
                        }
                    };
                    createQuickSaleTask.execute();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroy async tasks to avoid memory leak.
        Utils.destroyAsyncTask(createQuickSaleTask);
        Utils.destroyAsyncTask(loadQuickSaleTask);

        super.onDestroy();
    }

    /**
     * Called by the picker dialog opened from btnVat; the new selection is what the next
     * complete-sale task receives.
     */
    @Override
    public void onVatSelected(Vat vat) {
        // Set current VAT item and display the selected VAT value.
        this.vat = vat;
        refreshVatDisplayValue(vat);
    }

    /**
     * vat must be non-null. This is only called after the VAT load completes, after a restore or
     * after a pick in the dialog.
     */
    public void refreshVatDisplayValue(Vat vat) {
        ((TextView) findViewById(R.id.btnVat)).setText(vat.getDisplayValue());
    }
}
