/*
 * Fills a list with Note rows inflated from item_note, showing each note's formatted creation
 * date, staff name and HTML-rendered body. Child views are looked up once per inflated row and
 * kept in a ViewHolder set as the row's tag, so recycled rows skip the lookups. Tapping a row's
 * delete icon passes the note id to the DeleteNote callback given at construction; the adapter
 * itself removes nothing.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Note;

public class NoteAdapter extends ArrayAdapter<Note> {

    private Context context;
    private DeleteNote deleteNote;

    public NoteAdapter(Context context, DeleteNote deleteNote) {
        super(context, R.layout.item_note);
        this.context = context;
        this.deleteNote = deleteNote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means a fresh row must be inflated and its holder built; otherwise
        // the holder tagged on an earlier call is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_note, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewDate = convertView.findViewById(R.id.textview_date);
            viewHolder.textViewPoster = convertView.findViewById(R.id.textview_poster);
            viewHolder.textViewBody = convertView.findViewById(R.id.textview_body);
            viewHolder.imageViewDeleteNote = convertView.findViewById(R.id.imageview_delete_note);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Note note = getItem(position);

        viewHolder.textViewDate.setText(Utils.formatDate(note.getCreatedAt()));
        viewHolder.textViewPoster.setText(note.getStaffName());
        viewHolder.textViewBody.setText(Html.fromHtml(note.getBody()));

        // The listener is replaced on every bind, so a recycled row deletes the note it now shows
        // rather than the one it showed before.
        viewHolder.imageViewDeleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNote.onDelete(note.getId());
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView textViewDate;
        TextView textViewPoster;
        TextView textViewBody;
        ImageView imageViewDeleteNote;
    }

    public interface DeleteNote {
        void onDelete(int id);
    }

}
