/*
 * Builds its view once from the arguments. AppHelper.isAr selects the Arabic or English title and
 * details, and the price shown is price_after_discount unless that is empty or not above zero, in
 * which case price is used; AppHelper.setTextWithCurrency then writes it.
 */
package net.brivaria.enin9diet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the package the questionnaire recommends: its title, details and price, from the string
 * arguments HelpMeSelectPackageFragment passes.
 */
public class ResultPackageFragment extends Fragment {

    public ResultPackageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.result_package_screen, container, false);
        // Arguments must be set before the view is created; if they are missing, args is null and
        // the first getString throws.
        Bundle args = getArguments();
        boolean ar = AppHelper.isAr(getActivity());
        ((TextView) v.findViewById(R.id.tv_title)).setText(args.getString(ar ? "titleAr" : "titleEn"));
        ((TextView) v.findViewById(R.id.tv_details)).setText(args.getString(ar ? "detailsAr" : "detailsEn"));
        String price = args.getString("price_after_discount");
        // Examples: "0" or "-5" fall back to price, and "12.5" is kept; a non-numeric value makes
        // parseFloat throw, and the || skips parseFloat when isEmptyString is true.
        if (AppHelper.isEmptyString(price) || Float.parseFloat(price) <= 0) {
            price = args.getString("price");
        }
        AppHelper.setTextWithCurrency(getActivity(), (TextView) v.findViewById(R.id.tv_price), price);
        return v;
    }
}
