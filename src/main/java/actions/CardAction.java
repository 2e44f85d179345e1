package actions;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

/**
 * One button of a note card: like a RemoteAction (icon, title, description, intent), with the web
 * domain whose icon it may show and flags for the buttons the card handles itself (expand, dismiss,
 * and collapse, which is the play button).
 */
public class CardAction {
    public final Icon icon;
    public final CharSequence title;
    public final CharSequence contentDescription;
    public final PendingIntent pendingIntent;
    public final String domain;
    public boolean expand;
    public boolean dismiss;
    public boolean collapse;

    public CardAction(Icon icon, String title, String contentDescription, PendingIntent pendingIntent) {
        this(null, icon, title, contentDescription, pendingIntent);
    }

    public CardAction(String domain, Icon icon, String title, String contentDescription, PendingIntent pendingIntent) {
        this.domain = domain;
        this.icon = icon;
        this.title = title;
        this.contentDescription = contentDescription;
        this.pendingIntent = pendingIntent;
    }

    public CardAction(RemoteAction action) {
        this.domain = null;
        this.icon = action.getIcon();
        this.title = action.getTitle();
        this.contentDescription = action.getContentDescription();
        this.pendingIntent = action.getActionIntent();
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public Icon getIcon() {
        return icon;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    /** The collapse action is the card's play button. */
    public boolean isPlayAction() {
        return collapse;
    }
}
