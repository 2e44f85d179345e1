package app.voicenote;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.ui.contentcard.ContentCardViewHolder;

import java.util.Collections;
import java.util.List;

import app.dialer.EducationViewHolder;
import com.dalratia.app.ui.settingspage.CarouselViewHolder;

/**
 * Adapter of the main ViewPager2: the notes page (leading), the settings page (middle) and the
 * dialer page (trailing). The view type of a page is its kind, which VerticalIconIndicatorView
 * reads to pick and highlight the icons. The notes page is ContentCardViewHolder, the stack of
 * voice-note cards; the settings page is CarouselViewHolder; the dialer page is EducationViewHolder.
 */
public class MainPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_LEADING = 0;
    public static final int VIEW_TYPE_MIDDLE = 1;
    public static final int VIEW_TYPE_TRAILING = 2;

    /** The pages in order, each given by its view type. */
    public final int[] pages = {VIEW_TYPE_LEADING, VIEW_TYPE_MIDDLE, VIEW_TYPE_TRAILING};

    /** The dialer page once created; the activity passes its resume and pause on to it. */
    public EducationViewHolder dialerPage;

    /** The settings page once created; the activity passes its resume on to it. */
    public CarouselViewHolder settingsPage;

    /** The notes page once created, what it reports to, and the notes it lists. */
    public ContentCardViewHolder notesPage;
    public ContentCardViewHolder.ContentCardCallbacks notesCallbacks;
    public List<VoiceNote> notes = Collections.emptyList();

    @Override
    public int getItemCount() {
        return pages.length;
    }

    @Override
    public int getItemViewType(int position) {
        return pages[position];
    }

    /** How many leading (notes) pages come before the others: 0 or 1. */
    public int leadingPageCount() {
        int count = 0;
        for (int viewType : pages) {
            if (viewType == VIEW_TYPE_LEADING) {
                count++;
            }
        }
        return count;
    }

    /** The position of the first page of the given view type, or -1 when there is none. */
    public int positionOf(int viewType) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == viewType) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LEADING) {
            notesPage = ContentCardViewHolder.create(parent, notesCallbacks);
            return notesPage;
        }
        if (viewType == VIEW_TYPE_MIDDLE) {
            settingsPage = CarouselViewHolder.create(parent);
            return settingsPage;
        }
        dialerPage = EducationViewHolder.create(parent);
        return dialerPage;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EducationViewHolder) {
            ((EducationViewHolder) holder).cardView.onResume();
        } else if (holder instanceof ContentCardViewHolder) {
            ((ContentCardViewHolder) holder).setVoiceNotes(notes);
        } else if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).onAttached();
        }
    }

    /** The notes to list, kept for the notes page and handed to it when it exists. */
    public void setVoiceNotes(List<VoiceNote> notes) {
        this.notes = notes;
        if (notesPage != null) {
            notesPage.setVoiceNotes(notes);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof EducationViewHolder) {
            ((EducationViewHolder) holder).release();
        }
        if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).getOfflineCarouselController().release();
        }
    }
}
