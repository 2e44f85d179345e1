package app.voicenote;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.dalratia.app.datastore.VoiceNoteUtils;
import com.dalratia.app.ui.contentcard.CardViewContent;

import app.ui.binding.CardViewContentBinding;

/** The notes stack: one CardViewContent per note, each told the stack's delegate. */
public class VoiceNoteAdapter extends ListAdapter<VoiceNoteItem, VoiceNoteViewHolder> {

    public static final DiffUtil.ItemCallback<VoiceNoteItem> DIFF = new DiffUtil.ItemCallback<VoiceNoteItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull VoiceNoteItem a, @NonNull VoiceNoteItem b) {
            if (a.note == null || b.note == null) {
                return a.viewType == b.viewType && a.note == b.note;
            }
            return VoiceNoteUtils.isSameNoteBasic(a.note, b.note);
        }

        @Override
        public boolean areContentsTheSame(@NonNull VoiceNoteItem a, @NonNull VoiceNoteItem b) {
            return a.note == null || b.note == null ? a.note == b.note : VoiceNoteUtils.isSameNote(a.note, b.note);
        }
    };

    public CardViewContent.CardViewDelegate delegate;

    public VoiceNoteAdapter() {
        super(DIFF);
    }

    public void setDelegate(CardViewContent.CardViewDelegate delegate) {
        this.delegate = delegate;
    }

    public CardViewContent.CardViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @NonNull
    @Override
    public VoiceNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardViewContentBinding binding = CardViewContentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new VoiceNoteViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceNoteViewHolder holder, int position) {
        holder.card.setDelegate(delegate);
        holder.card.bind(getItem(position).note, position);
    }
}
