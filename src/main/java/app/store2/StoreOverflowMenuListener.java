/*
 * Shows a store popup for the clicked book. The view's tag supplies the BookEntity, the first menu
 * item is titled with a price or "Add To Library", and picking the buy item starts a purchase
 * through PurchaseHelper. The currency symbol is looked up once in the constructor, from the
 * session or else from a string resource.
 */
package app.store2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.PurchaseHelper;

import com.galridex.reader.R;

public class StoreOverflowMenuListener implements View.OnClickListener {

    private Context context;
    private String currencySymbol;

    public StoreOverflowMenuListener(Context context) {
        this.context = context;
        currencySymbol = SessionUtility.getInstance(context).getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = (context.getResources().getString(R.string.currency_symbol));
        }
    }

    @Override
    public void onClick(final View view) {
        // The clicked view's tag must be a BookEntity; any other type throws ClassCastException.
        final BookEntity book = (BookEntity) view.getTag();

        PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.overflow_menu_store, popup.getMenu());
        // Price and MRP are compared as strings with "0". Price "199" with MRP "299" gives "Buy "
        // + symbol + " 199", while either one equal to "0" gives "Add To Library".
        if (!book.getPrice().equals("0") && !book.getMrp().equals("0"))
            popup.getMenu().getItem(0).setTitle("Buy " + currencySymbol + " " + book.getPrice());
        else
            popup.getMenu().getItem(0).setTitle("Add To Library");


        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menu_store_buy) {

                    // The constructor's context must be an Activity, since it is cast right after
                    // the purchase starts.
                    PurchaseHelper.buyBook(book, context, false);

                    ((Activity) context).invalidateOptionsMenu();

                }
                return false;
            }
        });
    }
}
