/*
 * Applies a create, update or delete of one sale item to the database off the main thread, then
 * broadcasts the new state on the default EventBus. The three static helpers put the parcelable
 * item and a command code into an intent and start this IntentService. onHandleIntent then handles
 * the intents one at a time on its worker thread. After the write it posts three events, all read
 * fresh from the DAO: the product id whose quantity changed, the sale's new sum and the sale's new
 * item count.
 */
package com.obdeno.eet.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.event.OnProductQuantityChangedEvent;
import com.obdeno.eet.event.SaleItemsQuantityChangedEvent;
import com.obdeno.eet.event.SaleItemsSumChangedEvent;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.SaleItem;

import org.greenrobot.eventbus.EventBus;

public class SaleItemService extends IntentService{

    private static final String SALE_ITEM = "SALE_ITEM";
    private static final String COMMAND = "command";
    /**
     * These command codes travel in the COMMAND extra.
     */
    private static final int DO_UPDATE_SALE_ITEM = 0;
    private static final int DO_DELETE_SALE_ITEM = 1;
    private static final int DO_CREATE_SALE_ITEM = 2;

    public SaleItemService() {
        super("SaleItemService");
    }

    public static void updateSaleItem(Context context, SaleItem saleItem){
        Intent intent = new Intent(context, SaleItemService.class);
        intent.putExtra(SALE_ITEM, saleItem);
        intent.putExtra(COMMAND, DO_UPDATE_SALE_ITEM);
        context.startService(intent);
    }

    public static void createSaleItem(Context context, SaleItem saleItem){
        Intent intent = new Intent(context, SaleItemService.class);
        intent.putExtra(SALE_ITEM, saleItem);
        intent.putExtra(COMMAND, DO_CREATE_SALE_ITEM);
        context.startService(intent);
    }

    public static void deleteSaleItem(Context context, SaleItem saleItem){
        Intent intent = new Intent(context, SaleItemService.class);
        intent.putExtra(SALE_ITEM, saleItem);
        intent.putExtra(COMMAND, DO_DELETE_SALE_ITEM);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // If the command extra is missing this reads -1, which matches no case. The three events
        // are still posted for the item anyway.
        int command = intent.getIntExtra(COMMAND, -1);
        SaleItem saleItem = intent.getParcelableExtra(SALE_ITEM);

        // применяем команду к сайл айтему и рассылаем события
        try {

            switch (command) {
                case DO_UPDATE_SALE_ITEM: {
                    DbHelper.getInstance(this).getSaleItemDao().update(saleItem);
                    break;
                }
                case DO_DELETE_SALE_ITEM: {
                    DbHelper.getInstance(this).getSaleItemDao().delete(saleItem);
                    break;
                }
                case DO_CREATE_SALE_ITEM: {
                    DbHelper.getInstance(this).getSaleItemDao().create(saleItem);
                    break;
                }
            }
            // The events are posted after the write, so listeners get totals that already include
            // it. The item needs its product and sale set; otherwise the resulting exception skips
            // the rest of the posts.
            EventBus.getDefault().post(new OnProductQuantityChangedEvent(saleItem.getProduct().getId()));
            EventBus.getDefault().post(new SaleItemsSumChangedEvent(DbHelper.getInstance(this).getSaleItemDao().getSaleSum(saleItem.getSale().getId())));
            EventBus.getDefault().post(new SaleItemsQuantityChangedEvent(DbHelper.getInstance(this).getSaleItemDao().getSaleItemsQty(saleItem.getSale().getId())));
        }catch(Exception e){
            AppLog.logError(e);
        }
    }
}
