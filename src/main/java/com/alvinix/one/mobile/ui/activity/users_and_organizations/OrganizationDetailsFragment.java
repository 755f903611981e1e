/*
 * Holds the organization detail text fields and reports whether their text differs from an
 * organization model. The extension field is shown, and marked to be saved, only while the phone
 * field has text.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.widget.TextField;

public class OrganizationDetailsFragment extends BaseFragment {

    private TextField name;
    private TextField webDomain;
    private TextField address;
    private TextField phone;
    private TextField ext;
    private TextField webSite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_details, container, false);
        name = view.findViewById(R.id.o_details_name);
        webDomain = view.findViewById(R.id.o_details_web_domain);
        address = view.findViewById(R.id.o_details_address);
        phone = view.findViewById(R.id.o_details_phone);
        ext = view.findViewById(R.id.o_details_ext);
        webSite = view.findViewById(R.id.o_details_website);

        // Watches the phone field's inner EditText. Each change shows or hides the extension and
        // turns its save flag on or off to match, so clearing the phone hides the extension.
        EditText editText = phone.findViewById(R.id.f_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nop
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ext.setVisibility(View.VISIBLE);
                    ext.setSaveResult(true);
                } else {
                    ext.setVisibility(View.GONE);
                    ext.setSaveResult(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nop
            }
        });

        return view;
    }

    /**
     * Each field's text is compared with the model's value, a null model field counting as empty.
     */
    public boolean isOrganizationEdited(Organization organization) {
        if (differs(name, organization.name)) {
            return true;
        }
        if (differs(webDomain, organization.webDomain)) {
            return true;
        }
        if (differs(address, organization.address)) {
            return true;
        }
        if (differs(phone, organization.phone)) {
            return true;
        }
        if (differs(webSite, organization.webSite)) {
            return true;
        }
        // Writes an empty string into the passed model's null extension, so a missing and an empty
        // extension compare the same; the model keeps this change.
        if (organization.phoneExt == null) {
            organization.phoneExt = "";
        }
        // The extension is compared using its current text even while it is hidden.
        if (!TextUtils.equals(organization.phoneExt, ext.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * True when the field's text is not the model value; a null model value counts as empty.
     */
    static boolean differs(TextField field, String value) {
        return !field.getValue().equals(value == null ? "" : value);
    }

}
