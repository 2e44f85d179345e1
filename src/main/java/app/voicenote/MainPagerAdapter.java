package app.voicenote;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.R;

import app.dialer.EducationViewHolder;
import com.dalratia.app.ui.settingspage.CarouselViewHolder;

/**
 * Adapter of the main ViewPager2: the notes page (leading), the settings page (middle) and the
 * dialer page (trailing). The view type of a page is its kind, which VerticalIconIndicatorView
 * reads to pick and highlight the icons. The dialer page is EducationViewHolder; the notes and
 * settings pages are empty containers for now.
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

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(@NonNull FrameLayout page) {
            super(page);
        }
    }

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
        if (viewType == VIEW_TYPE_TRAILING) {
            dialerPage = EducationViewHolder.create(parent);
            return dialerPage;
        }
        if (viewType == VIEW_TYPE_MIDDLE) {
            settingsPage = CarouselViewHolder.create(parent);
            return settingsPage;
        }
        // ViewPager2 requires pages that fill the pager.
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int name = viewType == VIEW_TYPE_LEADING ? R.string.main_page_notes : R.string.main_page_settings;
        page.setContentDescription(parent.getContext().getString(name));
        return new PageViewHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EducationViewHolder) {
            ((EducationViewHolder) holder).cardView.onResume();
        }
        if (holder instanceof CarouselViewHolder) {
            ((CarouselViewHolder) holder).onAttached();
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
