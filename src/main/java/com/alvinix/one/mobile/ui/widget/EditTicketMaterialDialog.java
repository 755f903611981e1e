/*
 * A dialog for adding or updating one ticket material: the user picks a material and types a cost,
 * and OK passes an edited copy to a callback. Both fields share one change listener that rebuilds
 * a candidate copy on every edit and enables OK only for a valid change. In update mode the
 * material is looked up and shown read-only when found. OK stays disabled until a field reports a
 * change. If no callback is set, OK just closes the dialog.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.ui.activity.ticket_edit.TicketMaterialOp;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.DictionaryType;

public class EditTicketMaterialDialog extends Dialog {
    private TicketMaterial ticketMaterial;
    /**
     * Read when OK is clicked, so it may be set after construction but must be set before OK is
     * tapped.
     */
    private EditTicketMaterialDialog.OnFinishEditingTicketMaterial onFinishEditingTicketMaterial;
    /**
     * Non-null only in update mode when the dictionary lookup succeeds; otherwise the picker's
     * value supplies the material id.
     */
    private DictionaryEntry material;
    private Button buttonOk;
    private DictionaryField dictMaterialField;
    private TextField costField;

    public void setOnFinishEditingTicketMaterial(EditTicketMaterialDialog.OnFinishEditingTicketMaterial
                                                         onFinishEditingTicketMaterial) {
        this.onFinishEditingTicketMaterial = onFinishEditingTicketMaterial;
    }

    public EditTicketMaterialDialog(Context context, @NonNull final TicketMaterial ticketMaterial, TicketMaterialOp op) {
        super(context);
        setContentView(R.layout.dialog_edit_ticket_material);

        this.ticketMaterial = ticketMaterial;

        buttonOk = findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFinishEditingTicketMaterial != null) {
                    String costStr = costField.getValue();
                    // In update mode the looked-up material is fixed. Otherwise the picker's entry
                    // is used. A copy is written, so the caller's object keeps its values until saved.
                    TicketMaterial edited = new TicketMaterial(ticketMaterial);
                    edited.materialId = ((material == null) ? dictMaterialField.getValue() :
                            material).getEntryId();
                    try {
                        // Empty cost becomes 0.0, and so does text that fails to parse, because
                        // the listener normally keeps OK disabled for such text.
                        edited.cost = TextUtils.isEmpty(costStr) ? 0.0 : Double.valueOf(costStr);
                    } catch (NumberFormatException e) {
                        edited.cost = 0.0;
                    }
                    onFinishEditingTicketMaterial.onFinishEditingTicketMaterial(edited);
                }
                // Dismisses whether or not a callback was set, while the Cancel button uses
                // cancel() and never calls the callback.
                dismiss();
            }
        });

        dictMaterialField = findViewById(R.id.dictionary_material);
        costField = findViewById(R.id.text_field_cost);

        OnFieldChangeListener listener = new OnFieldChangeListener() {
            @Override
            public void onFieldChange(InputField sender, What what) {
                TicketMaterial mat = new TicketMaterial(ticketMaterial);
                String costStr = costField.getValue();
                mat.materialId = ((material == null) ? dictMaterialField.getValue() :
                        material).getEntryId();
                // A lone "." (the start of typing ".5") counts as 0.0 here instead of being
                // parsed; other unparsable text keeps OK disabled.
                try {
                    mat.cost = (TextUtils.isEmpty(costStr) || ".".equals(costStr)) ? 0.0 : Double.valueOf(costStr);
                } catch (NumberFormatException e) {
                    buttonOk.setEnabled(false);
                    return;
                }
                // Each condition blocks one case: empty cost, a copy equal to the original
                // (nothing changed), a negative cost such as "-1" parsed to -1.0, and a material
                // id of 0 with no material chosen. Typing "." gives a cost of 0.0 with non-empty
                // text, so OK can enable if the material is set.
                buttonOk.setEnabled(!costStr.isEmpty() && !mat.equals(ticketMaterial) && mat.cost >= 0 && mat
                        .materialId != 0);
            }
        };
        dictMaterialField.setOnFieldChangeListener(listener);
        costField.setOnFieldChangeListener(listener);

        TextField materialTextField = findViewById(R.id.material);
        int title;
        if (TicketMaterialOp.update.equals(op)) {
            title = R.string.title_dlg_update_material;
            // If the lookup returns null, the picker stays visible and the user must choose a
            // material again.
            material = Utils.lookupDictById(DictionaryType.MATERIALS, ticketMaterial.materialId);
            if (material != null) {
                materialTextField.setVisibility(View.VISIBLE);
                materialTextField.setValue(material.getEntryName());
                dictMaterialField.setVisibility(View.GONE);
            }
            costField.setValue(Utils.formatFeeToString(ticketMaterial.cost));
        } else {
            title = R.string.title_dlg_add_material;
        }
        setTitle(getContext().getString(title));
        buttonOk.setEnabled(false);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Receives the edited copy, never the object passed to the constructor.
     */
    public interface OnFinishEditingTicketMaterial {
        void onFinishEditingTicketMaterial(TicketMaterial ticketMaterial);
    }
}
