/*
 * Every test starts from a reset database with the VAT payer flag on, a fake gallery app, and a
 * red JPEG behind a content URI. ProductCategoriesActivity is reached by clicking the empty sale
 * screen's message. Screens are chained by reading the intent each one starts and building that
 * activity with Robolectric. After an editor saves, the screen below it is paused and resumed.
 * Results are checked in the database through DbHelper's DAOs and on a freshly hosted sale screen,
 * with waitFor polling for every background load instead of assuming it has finished.
 */
package com.obdeno.eet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.ColorPickerDialog;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.PhotoIntentPickerDialog;
import com.obdeno.eet.dialog.SimpleInfoDialog;
import com.obdeno.eet.fragment.ProductSaleAllFragment;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static com.obdeno.eet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Categories and products, from ProductCategoriesActivity as the sale screen's "no products" message
 * opens it. The sale screen has its own test; its product list fragment is hosted alone here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductCategoriesActivityTest {

    /**
     * Shared application used for the DAOs, the permission grant and the shadow package manager
     * and content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Content URI that the fake gallery hands back; setUp registers a supplier that serves the red
     * JPEG for it.
     */
    private final Uri galleryPhoto = Uri.parse("content://media/external/images/media/7");
    private DbHelper db;
    /**
     * Controller for the category list that every helper clicks through; setUp builds it from the
     * intent the sale screen starts.
     */
    private ActivityController<ProductCategoriesActivity> categories;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        db = DbHelper.getInstance(app);
        // With VAT payer on, the product editor uses its VAT spinner; nonVatPayerSetsNoVat
        // switches this back off before creating anything.
        db.getSettingsDao().setSetting("IS_VAT_PAYER", "true");
        // Grants read access to external storage, so loading the picked gallery photo is permitted
        // under the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // A gallery app and the red photo it hands back.
        ResolveInfo gallery = new ResolveInfo();
        gallery.nonLocalizedLabel = "Galerie";
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // A GET_CONTENT query for openable images now resolves to this one app. Because of that,
        // createAll can pick entry 0 of the photo picker dialog.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), gallery);
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A solid red 64×48 image saved as JPEG. The later pixel check allows some loss, requiring
        // red above 200 and green below 50.
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a new stream on each call, so the photo can be read more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(galleryPhoto, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        // With no products, the hosted sale fragment shows its message, and clicking it starts
        // ProductCategoriesActivity.
        FragmentActivity sale = saleScreen();
        sale.findViewById(R.id.noProductsMessageView).performClick();
        categories = Robolectric.buildActivity(ProductCategoriesActivity.class, shadowOf(sale).getNextStartedActivity()).setup();
    }

    @Test
    public void createsCategoriesAndProducts() throws Exception {
        createAll();

        // The first row shows the first category created.
        assertEquals("Nápoje", text(item(categories.get(), R.id.categoriesList, 0), R.id.text));
        List<ProductCategory> all = db.getProductCategoryDao().getAllCategories();
        // Colour indices from createAll map to these strings: index 2 gives #ffad4e and index 5
        // gives #ff0085. Category order counts from 1, so the second category has order 2.
        assertEquals("#ffad4e", all.get(0).getColorString());
        assertEquals("#ff0085", all.get(1).getColorString());
        assertEquals(Long.valueOf(2), all.get(1).getOrder());
        List<Product> drinks = db.getProductDao().getProductsByCategory(all.get(0).getId());
        // The drinks come back in creation order: Káva, Voda, Koláč. Voda was created with VAT
        // position 2 and unit position 1, which resolve to 0.15 and kg.
        assertEquals(3, drinks.size());
        assertEquals("kg", drinks.get(1).getUnit().getName());
        assertEquals("0.15", drinks.get(1).getVat().getRate());
        // Koláč's gallery photo has been written to a non-empty file.
        assertTrue(drinks.get(2).getImage().getFile(app).length() > 0);
        // Product order runs on across categories. Chléb, the fourth product created, gets order 4
        // even though it is first in its own category.
        assertEquals(Long.valueOf(4), db.getProductDao().getProductsByCategory(all.get(1).getId()).get(0).getOrder());
    }

    @Test
    public void showsProductsOnSaleScreen() throws Exception {
        createAll();
        // Sets Voda's price to 99 but leaves through the home button without saving.
        ActivityController<ProductActivity> editor = editProduct(open(0), 1);
        ((EditText) editor.get().findViewById(R.id.price)).setText("99");
        shadowOf(editor.get()).clickMenuItem(android.R.id.home);
        assertTrue(editor.get().isFinishing());

        FragmentActivity sale = saleScreen();
        assertEquals("Voda", text(item(sale, R.id.productsList, 1), R.id.productName));
        // The fresh sale screen still shows Voda's price as 12.00, so the unsaved price of 99 was
        // dropped.
        assertEquals("12.00 Kč / kg", text(item(sale, R.id.productsList, 1), R.id.productPrice));
        Bundle state = new Bundle();
        // The fragment's saved state carries its products under "PRODUCTS". Entry 1 is Voda, whose
        // VAT displays as 15%.
        sale.getSupportFragmentManager().getFragments().get(0).onSaveInstanceState(state);
        assertEquals("15%", ((Product) state.getParcelableArrayList("PRODUCTS").get(1)).getVat().getDisplayValue());
        ImageView photo = (ImageView) item(sale, R.id.productsList, 2).findViewById(R.id.image);
        // The photo loads in the background. Once it is set, the ImageView is drawn into a bitmap
        // using native graphics, so its centre pixel is real image data.
        waitFor(() -> photo.getDrawable() != null);
        Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(shown));
        int pixel = shown.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    @Test
    public void changesPriceAndDeletesProduct() throws Exception {
        createAll();
        ActivityController<ProductsActivity> products = open(0);

        ActivityController<ProductActivity> editor = editProduct(products, 2);
        ((EditText) editor.get().findViewById(R.id.price)).setText("52.50");
        // save pauses and resumes the product list, so it rereads the changed product.
        save(editor, products);
        assertEquals("52.50 Kč / ks", text(item(saleScreen(), R.id.productsList, 2), R.id.productPrice));
        Product bun = db.getProductDao().getProductsByCategory(categoryId(0)).get(2);
        // Changing the price kept the product's image reference.
        assertNotNull(bun.getImage());

        item(products.get(), R.id.productsList, 2).performLongClick();
        // The negative button on the confirmation keeps the product, and all four remain.
        answer(products.get(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, db.getProductDao().getAll().size());
        item(products.get(), R.id.productsList, 2).performLongClick();
        answer(products.get(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ((RecyclerView) products.get().findViewById(R.id.productsList)).getAdapter().getItemCount() == 2);
        // Deleting the product also removed its image file. bun still holds the image reference
        // read before the delete.
        assertFalse(bun.getImage().getFile(app).exists());
        // The sale screen lists the three remaining products from both categories.
        assertEquals(3, ((RecyclerView) saleScreen().findViewById(R.id.productsList)).getAdapter().getItemCount());
    }

    @Test
    public void deletesOnlyAnEmptyCategory() throws Exception {
        createCategory("Jídlo", 5);
        // No screen below needs reloading here, so save is given null.
        save(newProduct(open(0), "Chléb", "30", 1, 0), null);

        // A category that still holds a product is not deleted. An info dialog appears instead,
        // and the category count stays at 1.
        deleteCategory(0);
        waitFor(() -> dialog(categories.get(), SimpleInfoDialog.class) != null);
        assertEquals(1, db.getProductCategoryDao().getAll().size());

        dialog(categories.get(), SimpleInfoDialog.class).dismiss();
        ActivityController<ProductsActivity> products = open(0);
        item(products.get(), R.id.productsList, 0).performLongClick();
        answer(products.get(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ((RecyclerView) products.get().findViewById(R.id.productsList)).getAdapter().getItemCount() == 0);
        // Now that its only product is gone, the same delete removes the category.
        deleteCategory(0);
        waitFor(() -> ((RecyclerView) categories.get().findViewById(R.id.categoriesList)).getAdapter().getItemCount() == 0);
        assertTrue(db.getProductCategoryDao().getAll().isEmpty());
    }

    @Test
    public void editsCategoryNameAndColour() throws Exception {
        createCategory("Nápoje", 2);

        // action_edit from the row's popup opens the editor for the existing category.
        categoryMenu(0, R.id.action_edit);
        ActivityController<ProductCategoryActivity> editor = next(categories.get(), ProductCategoryActivity.class);
        EditText name = (EditText) editor.get().findViewById(R.id.name);
        // Waits until the stored name is in the field, so the new name is typed over the loaded
        // value.
        waitFor(() -> name.length() > 0);
        name.setText("Teplé nápoje");
        // Colour index 15 gives #ff0000.
        pickColor(editor.get(), 15);
        save(editor, categories);
        ProductCategory edited = db.getProductCategoryDao().getById(categoryId(0));
        assertEquals("Teplé nápoje", edited.getName());
        assertEquals("#ff0000", edited.getColorString());
        // Editing keeps order 1 and does not add a second category.
        assertEquals(Long.valueOf(1), edited.getOrder());
        assertEquals(1, db.getProductCategoryDao().getAll().size());
    }

    @Test
    public void nonVatPayerSetsNoVat() throws Exception {
        db.getSettingsDao().setSetting("IS_VAT_PAYER", "false");
        createCategory("Nápoje", 0);

        ActivityController<ProductActivity> editor = newProduct(open(0), "Káva", "35", 3, 0);
        // For a non-VAT-payer the VAT spinner is hidden. The VAT position chosen in newProduct
        // therefore leaves the product's VAT null.
        assertEquals(View.GONE, editor.get().findViewById(R.id.vat).getVisibility());
        save(editor, null);
        assertNull(db.getProductDao().getAll().get(0).getVat());
    }

    /**
     * Two categories in two colours, three products in the first (one with a gallery
     * photo), one in the second; a product with no name is refused first.
     */
    private void createAll() throws Exception {
        createCategory("Nápoje", 2);
        createCategory("Jídlo", 5);

        ActivityController<ProductsActivity> drinks = open(0);
        // The first save has an empty name and must be refused. An info dialog shows and the
        // editor stays open until a name is typed.
        ActivityController<ProductActivity> editor = newProduct(drinks, "", "35", 3, 0);
        shadowOf(editor.get()).clickMenuItem(R.id.action_save);
        waitFor(() -> dialog(editor.get(), SimpleInfoDialog.class) != null);
        assertFalse(editor.get().isFinishing());
        ((EditText) editor.get().findViewById(R.id.name)).setText("Káva");
        save(editor, drinks);
        save(newProduct(drinks, "Voda", "12", 2, 1), drinks);
        ActivityController<ProductActivity> bun = newProduct(drinks, "Koláč", "45", 1, 0);
        // Tapping the image opens a picker of apps. Entry 0 is the registered gallery, and the
        // activity it starts receives galleryPhoto as its result.
        bun.get().findViewById(R.id.productImage).performClick();
        waitFor(() -> dialog(bun.get(), PhotoIntentPickerDialog.class) != null);
        ((AlertDialog) dialog(bun.get(), PhotoIntentPickerDialog.class)).getListView().performItemClick(null, 0, 0);
        shadowOf(bun.get()).receiveResult(shadowOf(bun.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(galleryPhoto));
        // Saving waits until the spinner hides, so the picked photo has been processed before the
        // product is stored.
        waitFor(() -> bun.get().findViewById(R.id.progressSpinner).getVisibility() == View.GONE);
        save(bun, drinks);

        // The fourth product goes into the second category, which produces the count of 4 below.
        save(newProduct(open(1), "Chléb", "30", 1, 0), null);
        assertEquals(4, db.getProductDao().getAll().size());
    }

    private void createCategory(String name, int color) throws Exception {
        shadowOf(categories.get()).clickMenuItem(R.id.action_add);
        ActivityController<ProductCategoryActivity> editor = next(categories.get(), ProductCategoryActivity.class);
        ((EditText) editor.get().findViewById(R.id.name)).setText(name);
        pickColor(editor.get(), color);
        save(editor, categories);
    }

    /**
     * color is a child position in the dialog's colour list; the wait ensures that many swatches
     * are laid out before the click.
     */
    private void pickColor(ProductCategoryActivity editor, int color) throws Exception {
        editor.findViewById(R.id.colorImage).performClick();
        waitFor(() -> dialog(editor, ColorPickerDialog.class) != null);
        RecyclerView colors = (RecyclerView) dialog(editor, ColorPickerDialog.class).findViewById(R.id.colorList);
        waitFor(() -> colors.getChildCount() > color);
        colors.getChildAt(color).performClick();
    }

    /**
     * vat and unit are spinner positions, not values. The unit spinner is filled in the
     * background, so its adapter is awaited, and a new product must start at unit 0.
     */
    private ActivityController<ProductActivity> newProduct(ActivityController<ProductsActivity> products,
                                                           String name, String price, int vat, int unit) throws Exception {
        shadowOf(products.get()).clickMenuItem(R.id.action_add);
        ActivityController<ProductActivity> editor = next(products.get(), ProductActivity.class);
        Spinner units = (Spinner) editor.get().findViewById(R.id.unit);
        waitFor(() -> units.getAdapter() != null);
        assertEquals(0, units.getSelectedItemPosition());
        ((EditText) editor.get().findViewById(R.id.name)).setText(name);
        ((EditText) editor.get().findViewById(R.id.price)).setText(price);
        ((Spinner) editor.get().findViewById(R.id.vat)).setSelection(vat);
        units.setSelection(unit);
        return editor;
    }

    /**
     * position is a row index in the product list. The wait for a filled price field ensures later
     * edits overwrite the loaded values.
     */
    private ActivityController<ProductActivity> editProduct(ActivityController<ProductsActivity> products, int position) throws Exception {
        item(products.get(), R.id.productsList, position).performClick();
        ActivityController<ProductActivity> editor = next(products.get(), ProductActivity.class);
        waitFor(() -> ((EditText) editor.get().findViewById(R.id.price)).length() > 0);
        return editor;
    }

    /**
     * Saves in the editor and, once it has finished, returns to the screen below it.
     */
    private void save(ActivityController<? extends Activity> editor, ActivityController<? extends Activity> below) throws Exception {
        shadowOf(editor.get()).clickMenuItem(R.id.action_save);
        waitFor(() -> editor.get().isFinishing());
        if (below != null) {
            below.pause().resume();
        }
    }

    /**
     * Clicks the category row at that position and returns the ProductsActivity it starts.
     */
    private ActivityController<ProductsActivity> open(int category) throws Exception {
        item(categories.get(), R.id.categoriesList, category).performClick();
        return next(categories.get(), ProductsActivity.class);
    }

    private void deleteCategory(int category) throws Exception {
        categoryMenu(category, R.id.action_delete);
        answer(categories.get(), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * A long click shows the row's popup menu. The chosen item is then delivered straight to the
     * menu's listener through the shadow.
     */
    private void categoryMenu(int category, int action) throws Exception {
        item(categories.get(), R.id.categoriesList, category).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
    }

    /**
     * The confirmation is a DoubleButtonDialog, and button is an AlertDialog button constant such
     * as BUTTON_POSITIVE.
     */
    private void answer(FragmentActivity activity, int button) throws Exception {
        waitFor(() -> dialog(activity, DoubleButtonDialog.class) != null);
        ((AlertDialog) dialog(activity, DoubleButtonDialog.class)).getButton(button).performClick();
    }

    /**
     * Reads the next intent that from has started, asserts that it targets type, and builds that
     * activity from it. Each call takes the next intent in turn.
     */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Positions follow getAllCategories, the same order as the category list's rows.
     */
    private String categoryId(int category) throws Exception {
        return db.getProductCategoryDao().getAllCategories().get(category).getId();
    }

    /**
     * Hosts ProductSaleAllFragment alone in a plain FragmentActivity. The wait ends once either
     * the list has an adapter or the empty message is visible, so it covers both an empty and a
     * filled sale screen.
     */
    private FragmentActivity saleScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ProductSaleAllFragment.createInstance(SaleHelper.getActiveSale(host))).commitNow();
        waitFor(() -> ((RecyclerView) host.findViewById(R.id.productsList)).getAdapter() != null
                || host.findViewById(R.id.noProductsMessageView).getVisibility() == View.VISIBLE);
        return host;
    }

    /**
     * position is a child index among laid-out rows; the wait ensures that the row exists before
     * it is returned.
     */
    private static View item(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The dialog fragment is looked up by its class's simple name as the tag. Null means it is not
     * shown, which is what the waitFor callers poll for.
     */
    private static android.app.Dialog dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment == null ? null : fragment.getDialog();
    }
}
