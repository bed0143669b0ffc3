package br.com.torvatix.babygram;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.PaymentMethodItemTypeEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;

/**
 * Offered from the credit card screen during the order confirmation: explains the bank slip and,
 * when chosen, hands MainActivity a BankSlip payment method item and goes back to the order
 * confirmation.
 */
public class BankSlipFragment extends Fragment {

    private MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_slip, container, false);

        mMainActivity = (MainActivity) getActivity();

        Bundle args = getArguments();
        boolean hasFirstCreditCardPurchaseCoupon = args != null && args.getBoolean("ARG_HAS_FIRST_CREDIT_CARD_PURCHASE_COUPON");

        TextView txtBankSlipMessage = (TextView) view.findViewById(R.id.txtBankSlipMessage);
        txtBankSlipMessage.setText(getString(R.string.bank_slip_message, getResources().getInteger(R.integer.bank_slip_business_days)));

        // The first credit card purchase coupon is dropped by the order confirmation for a bank slip.
        view.findViewById(R.id.txtBankSlipCouponWarning).setVisibility(hasFirstCreditCardPurchaseCoupon ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.btBankSlipSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.setPaymentMethodOnOrderConfirmation(new PaymentMethodItem(PaymentMethodItemTypeEnum.BankSlip, null));
                goBackToOrderConfirmationScreen();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_bank_slip));
        ActionBarHelper.setActionBarSubtitle(mMainActivity, null);
    }

    /**
     * Pops the back stack until the order confirmation's entry is on top, as the credit card screen
     * does after choosing a card.
     */
    private void goBackToOrderConfirmationScreen() {
        FragmentManager fm = getFragmentManager();
        Fragment frg = fm.findFragmentByTag(OrderConfirmationFragment.class.getSimpleName());
        if (frg != null) while (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            if (!TextUtils.isEmpty(frg.getTag()) && frg.getTag().equalsIgnoreCase(backStackEntry.getName()))
                break;
            else
                fm.popBackStackImmediate();
        }
    }
}
