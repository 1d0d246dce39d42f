package bible.catholique.fillion.serasbatit;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import bible.catholique.fillion.BaseActivity;
import bible.catholique.fillion.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The remove-ads screen. It offers the product named by billing_product_id and buys it through
 * the billing client. A paid answer stores the purchase in the preferences the ad screens read and
 * closes the screen; any other answer shows a message and leaves the offer open.
 */
public class RuisseProphet extends BaseActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClient = BillingClient.newBuilder(this).setListener(this).build();

        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER);
        Button buy = new Button(this);
        buy.setText(R.string.billing_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(getString(R.string.billing_product_id)).build();
                billingClient.launchBillingFlow(RuisseProphet.this, params);
            }
        });
        root.addView(buy);
        setContentView(root);
    }

    /**
     * Only a purchase of this app's product counts. isPurchased and removeAds stop the ads, and
     * purchaseInfo goes to the server with the push registration.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (getString(R.string.billing_product_id).equals(purchase.getSku())) {
                    prefs.edit().putBoolean("isPurchased", true).putInt("removeAds", 1)
                            .putString("purchaseInfo", purchase.getOriginalJson()).apply();
                    finish();
                    return;
                }
            }
        }
        Toast.makeText(this, R.string.billing_not_paid, Toast.LENGTH_LONG).show();
    }
}
