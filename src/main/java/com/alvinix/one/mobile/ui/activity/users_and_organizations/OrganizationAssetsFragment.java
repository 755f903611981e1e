/*
 * Builds one text field per asset in the assets dictionary, sorted by name, with the asset id as
 * the field's value name. It maps those fields to and from an organization's rates: updateRates
 * fills them, getData reads the non-empty ones back as rates, and isOrganizationEdited compares
 * them with the model. Fields are matched to assets only through that id string.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Asset;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.Rate;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrganizationAssetsFragment extends BaseFragment {

    /**
     * Holds one TextField per asset, added in addAssets; every method casts its children to
     * TextField.
     */
    private LinearLayout assetContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_assets, container, false);
        assetContainer = view.findViewById(R.id.assets_container);

        addAssets();

        return view;
    }

    /**
     * For each dictionary asset, finds the model rate that Rate.equals matches against a probe
     * with that asset id and a null fee; if several match, the last one is used. An asset with a
     * rate counts as edited when its field text differs from the formatted fee. An asset without a
     * rate counts as edited when its field is not empty.
     */
    public boolean isOrganizationEdited(Organization organization) {
        List<Asset> assets = (List<Asset>) Settings.fetchDictionary(DictionaryType.ASSETS);

        for (Asset asset : assets) {
            Rate currRate = new Rate(asset.id, null);
            boolean isNew = true;
            for (int i = 0; i < organization.rates.size(); i++) {
                if (organization.rates.get(i).equals(currRate)) {
                    isNew = false;
                    currRate = organization.rates.get(i);
                }
            }
            for (int i = 0; i < assetContainer.getChildCount(); i++) {
                TextField assetField = (TextField) assetContainer.getChildAt(i);
                if (assetField.getValueName().equals(String.valueOf(currRate.assetId))) {
                    if (!isNew && !TextUtils.equals(assetField.getValue(), Utils.formatFeeToString(currRate.fee))) {
                        return true;
                    } else if (isNew && !TextUtils.isEmpty(assetField.getValue())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only non-empty fields become rates. Their text is parsed with Double.valueOf and their id
     * with Integer.valueOf, so non-numeric text throws NumberFormatException. The list replaces
     * any "rates" entry already in the map.
     */
    public void getData(Map<String, Object> container) {
        List<Rate> newRates = new LinkedList<>();
        for (int i = 0; i < assetContainer.getChildCount(); i++) {
            TextField assetField = (TextField) assetContainer.getChildAt(i);
            if (!TextUtils.isEmpty(assetField.getValue())) {
                Rate rate = new Rate(
                        Integer.valueOf(assetField.getValueName()),
                        Double.valueOf(assetField.getValue()));
                newRates.add(rate);
            }
        }
        container.put("rates", newRates);
    }

    private void addAssets() {
        List<Asset> assets = (List<Asset>) Settings.fetchDictionary(DictionaryType.ASSETS);

        // Sorts the list from Settings in place, ignoring case, so fields appear in alphabetical
        // order of entry name.
        Collections.sort(assets, new Comparator<Asset>() {
            @Override
            public int compare(Asset lhs, Asset rhs) {
                return lhs.getEntryName().compareToIgnoreCase(rhs.getEntryName());
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels for the screen density, used as the bottom gap under each
        // field; at density 2.0 this is 32 px.
        int sixteenDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        params.setMargins(0, 0, 0, sixteenDp);

        for (Asset asset : assets) {

            TextField assetField = new TextField(getActivity());
            assetField.setLabel(asset.desc);
            assetField.setEnableEnter(false);
            assetField.setMaxLength(30);
            assetField.setValueName(String.valueOf(asset.id));
            assetField.setLayoutParams(params);
            assetField.setSaveResult(false);
            assetField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

            assetContainer.addView(assetField);
        }
    }

    /**
     * Clears every field first, so assets without a rate end up empty, then writes the formatted
     * fee of each matching rate.
     */
    public void updateRates(List<Rate> rates) {
        for (int i = 0; i < assetContainer.getChildCount(); i++) {
            TextField assetField = (TextField) assetContainer.getChildAt(i);
            assetField.setValue("");
            for (Rate rate : rates) {
                if (assetField.getValueName().equals(String.valueOf(rate.assetId))) {
                    assetField.setValue(Utils.formatFeeToString(rate.fee));
                }
            }
        }
    }

}
