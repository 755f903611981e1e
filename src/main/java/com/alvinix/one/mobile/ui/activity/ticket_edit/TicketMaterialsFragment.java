/*
 * Shows the ticket's materials in a list with a cost total and lets staff add, edit or remove them
 * on the server. Adding a material or tapping a row opens EditTicketMaterialDialog. When editing
 * finishes, or a removal is confirmed, a TicketMaterialTask is handed to the AsyncTaskManager.
 * onTaskComplete then passes a successful response to TicketEditActivity.updateTicketMaterial or
 * shows the error in an alert. The host must be TicketEditActivity, since getActivity() is cast to
 * it both to read the ticket info and to report results.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.model.TicketMaterialResponseData;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.adapter.TicketMaterialAdapter;
import com.alvinix.one.mobile.ui.listener.OnDeleteTicketMaterialListener;
import com.alvinix.one.mobile.ui.listener.OnUpdateTicketMaterialListener;
import com.alvinix.one.mobile.ui.widget.EditTicketMaterialDialog;
import com.alvinix.one.mobile.ui.widget.LabelTextField;

import java.util.List;

public class TicketMaterialsFragment extends BaseFragment implements OnTaskCompleteListener
        , OnDeleteTicketMaterialListener
        , OnUpdateTicketMaterialListener
        , EditTicketMaterialDialog.OnFinishEditingTicketMaterial {

    private static final String TAG = "TicketMaterialsFragment";
    private LabelTextField total;
    private TicketMaterialAdapter adapter;
    private ListView containerMaterial;
    /**
     * Created at the end of onCreateView with this fragment as the completion listener, so tasks
     * can only be set up once the view exists.
     */
    private AsyncTaskManager asyncTaskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_materials, container, false);
        total = v.findViewById(R.id.material_total);
        containerMaterial = v.findViewById(R.id.material_container);
        // The fragment serves as both the delete listener and the update listener for each row.
        adapter = new TicketMaterialAdapter(getActivity(), this, this);
        containerMaterial.setAdapter(adapter);
        // A row tap edits that row's material in update mode, the same as onUpdateTicketMaterial.
        containerMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TicketMaterial ticketMaterial = adapter.getItem(position);
                EditTicketMaterialDialog dlg = new EditTicketMaterialDialog(getActivity(), ticketMaterial, TicketMaterialOp.update);
                dlg.setOnFinishEditingTicketMaterial(TicketMaterialsFragment.this);
                dlg.show();
            }
        });
        // The list and total are first filled from the activity's ticket info, so the total shows
        // as soon as the view is built.
        updateTicketMaterials(((TicketEditActivity) getActivity()).getTicketInfo().materials);

        Button bAddMaterial = v.findViewById(R.id.material_add_material);
        bAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new material starts with only the current ticket id set, so the later save
                // call attaches it to this ticket.
                TicketMaterial ticketMaterial = new TicketMaterial();
                ticketMaterial.ticketId = ((TicketEditActivity) getActivity()).getTicketInfo().ticketId;
                EditTicketMaterialDialog dlg = new EditTicketMaterialDialog(getActivity(), ticketMaterial, TicketMaterialOp.add);
                dlg.setOnFinishEditingTicketMaterial(TicketMaterialsFragment.this);
                dlg.show();
            }
        });
        asyncTaskManager = new AsyncTaskManager(getActivity(), this, true);
        return v;
    }

    /**
     * Change notification is turned off while clearing and re-adding, so the list redraws once, in
     * the explicit notifyDataSetChanged, instead of on every change. The total is then recomputed
     * from the same list.
     */
    public void updateTicketMaterials(List<TicketMaterial> materials) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(materials);
        adapter.notifyDataSetChanged();
        updateTotal(materials);
    }

    /**
     * Sums cost over all materials: costs 2.5 and 4 give 6.5, an empty list gives 0, and the sum
     * is formatted by Utils.formatFeeToString. The label is updated only when total has been set.
     */
    private void updateTotal(List<TicketMaterial> materials) {

        double totalCost = 0;
        for (TicketMaterial ticketMaterial : materials)
            totalCost += ticketMaterial.cost;
        if (total != null)
            total.setValue(Utils.formatFeeToString(totalCost));
    }

    @Override
    public void onDeleteTicketMaterialListener(View v, final TicketMaterial ticketMaterial) {

        // Asks for confirmation first. The supplied click handler hides the keyboard and queues a
        // remove task for this material.
        Utils.alert(getActivity(),
                getString(R.string.title_dlg_remove_material),
                getString(R.string.ask_remove_material),
                true,
                true,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Utils.hideSoftKeyboard(getActivity());
                        asyncTaskManager.setupTask(
                                new TicketMaterialTask(getString(R.string.progress_remove_material), ticketMaterial, TicketMaterialOp.remove));
                    }
                });
    }

    @Override
    public void onUpdateTicketMaterial(View view, TicketMaterial ticketMaterial) {

        EditTicketMaterialDialog dlg = new EditTicketMaterialDialog(getActivity(), ticketMaterial, TicketMaterialOp.update);
        dlg.setOnFinishEditingTicketMaterial(this);
        dlg.show();
    }

    /**
     * An Exception result is shown in an alert whose title depends on the operation (remove or
     * save). A TicketMaterialResponseData is passed to the activity so it can refresh its
     * materials. Any other result returns false. A cancelled task does nothing, and an exception
     * thrown while handling is logged; both return true.
     */
    @Override
    public boolean onTaskComplete(Task task) {

        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                if (result instanceof Exception) {
                    Utils.alert(getActivity(),
                            getString(((TicketMaterialTask) task).ticketMaterialOp == TicketMaterialOp.remove ?
                                      R.string.unable_remove_material : R.string.unable_save_material),
                            ((Exception) result).getMessage(),
                            false,
                            true,
                            null,
                            null);
                    return true;
                }
                if (result instanceof TicketMaterialResponseData) {
                    ((TicketEditActivity) getActivity()).updateTicketMaterial((TicketMaterialResponseData) result);
                    return true;
                }
                return false;
            } catch (
                    Exception e) {
                Log.e(TAG, "Unable to perform operation on ticket:", e);
            }
        }
        return true;
    }

    /**
     * Dialogs opened for both add and update end here, and the task is always built with update.
     * doIt handles add and update in one case, so the same save call is made either way.
     */
    @Override
    public void onFinishEditingTicketMaterial(TicketMaterial ticketMaterial) {
        Utils.hideSoftKeyboard(getActivity());
        asyncTaskManager.setupTask(
                new TicketMaterialTask(getString(R.string.progress_save_material), ticketMaterial, TicketMaterialOp.update));
    }

    /**
     * Carries one material and its operation. doIt returns either the client's response or the
     * caught Exception as the task result instead of throwing, and onTaskComplete tells the two
     * apart by type.
     */
    class TicketMaterialTask extends Task {

        TicketMaterial ticketMaterial;
        TicketMaterialOp ticketMaterialOp;

        public TicketMaterialTask(String progressMsg, TicketMaterial ticketMaterial, TicketMaterialOp ticketMaterialOp) {
            super(progressMsg);
            this.ticketMaterial = ticketMaterial;
            this.ticketMaterialOp = ticketMaterialOp;
        }

        @Override
        public Object doIt(Void... params) {

            // Remove sends only the staff id and the material id, while add and update share one
            // save call that sends every material field. The default branch returns an Exception
            // rather than throwing it.
            switch (ticketMaterialOp) {

                case remove:
                    try {
                        return ServiceDeskClientFactory.getClient().ticketDeleteMaterial(getCurrentStaff().staffId, ticketMaterial.id);
                    } catch (Exception e) {
                        Log.e("Task", "Unable to remove material");
                        return e;
                    }
                case add:
                case update:
                    try {
                        return ServiceDeskClientFactory.getClient().ticketSaveMaterial(getCurrentStaff().staffId, ticketMaterial.id, ticketMaterial.ticketId, ticketMaterial.materialId, ticketMaterial.cost);
                    } catch (Exception e) {
                        Log.e("Task", "Unable to save material");
                        return e;
                    }
                default:
                    return new Exception("Unsupported operation");
            }
        }
    }

}
