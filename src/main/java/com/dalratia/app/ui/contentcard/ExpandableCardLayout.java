/*
 * Wraps a themed card in a MotionLayout and moves it between collapsed, expanded, in-call and
 * squeezed states. setMode maps a presentation mode to a constraint set and goes through
 * setMotionLayoutState, which does nothing when the layout is already there, jumps to expanded
 * without animation and animates to the other states. The transition listener logs progress and,
 * when a squeeze finishes, calls onSqueezeCompleted to send the card back to compact. setCardColor
 * changes the card's background in one state only.
 */
package com.dalratia.app.ui.contentcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintAttribute;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalratia.app.R;

import logging.Logger2;

public class ExpandableCardLayout extends FrameLayout {

    public CardView card;

    public MotionLayout motionLayout;
    public View root;
    
    public ExpandableCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a root given, View.inflate attaches the layout to this view and returns this view,
        // so root is this layout itself; the theme wrapper gives the card its outlined style.
        this.root = View.inflate(new ContextThemeWrapper(context, R.style.Theme_SectionScoreboard_Dark_OutlinedCard), R.layout.content_card_layout, this);
        this.motionLayout = root.findViewById(R.id.motion_layout);
        this.card = root.findViewById(R.id.content_card);

        this.motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                if (endId == R.id.squeezed) {
                    Logger2.debug("onSqueezeStarted");
                }
                if (endId == R.id.expanded) {
                    Logger2.debug("onExpandStarted");
                }
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                Logger2.debug("onTransitionChange " + progress);
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                String stateName = "expanded";
                // State ids map to log names: squeezed as squeezed, collapsed as compact, and any
                // other id as expanded.
                if (currentId == R.id.squeezed) {
                    stateName = "squeezed";
                } else if (currentId == R.id.collapsed) {
                    stateName = "compact";
                }
                Logger2.debug("onTransitionCompleted " + stateName);
                if (currentId == R.id.expanded) {
                    Logger2.debug("onExpandCompleted");
                }
                // Squeezed is a passing state: reaching it immediately moves the card on toward
                // compact.
                if (currentId == R.id.squeezed) {
                    Logger2.debug("onSqueezeCompleted");
                    onSqueezeCompleted();
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
            }
        });
        
        // Start in the collapsed state
        setMotionLayoutState(R.id.collapsed);
    }

    private void setMotionLayoutState(int constraintSetId) {
        // Requesting the current state does nothing, so repeated setMode calls with the same mode
        // do not restart an animation.
        if (this.motionLayout.getCurrentState() != constraintSetId) {
            if (constraintSetId == R.id.expanded) {
                // Go directly to expanded state using compact_to_expanded transition
                Logger2.debug("Expanding: using compact_to_expanded transition");
                // Setting progress at the end of compact_to_expanded places the card at expanded
                // at once, with no animation, unlike transitionToState.
                this.motionLayout.setTransition(R.id.compact_to_expanded);
                this.motionLayout.setProgress(1.0f); // Fully at expanded
                
                Logger2.debug("After compact_to_expanded: state=" + this.motionLayout.getCurrentState());
                
                // Now use motion_layout_transition for swipe physics behavior
                Logger2.debug("Setting up swipe: using motion_layout_transition ID");
                this.motionLayout.setTransition(R.id.motion_layout_transition);
                this.motionLayout.setProgress(0.0f); // Start at expanded, ready for swipe
                
                Logger2.debug("Swipe ready: state=" + this.motionLayout.getCurrentState() + ", progress=" + this.motionLayout.getProgress());
            } else {
                // Other states: let the motion layout move to the requested state
                this.motionLayout.transitionToState(constraintSetId);
            }
        }
    }
    
    // Expose the MotionLayout so the container can work with it without
    // depending on internal view IDs.
    public MotionLayout getMotionLayout() {
        return this.motionLayout;
    }

    
    /**
     * Handles the end of a squeeze animation by transitioning back to the compact state.
     */
    public void onSqueezeCompleted() {
        Logger2.debug("onSqueezeCompleted - using squeezed_to_compact transition");
        // Setting progress 1.0 on squeezed_to_compact jumps to its end without animating.
        this.motionLayout.setTransition(R.id.squeezed_to_compact);
        this.motionLayout.setProgress(1.0f);
        Logger2.debug("onSqueezeCompleted - now at state: " + this.motionLayout.getCurrentState());
    }

    public void setCardColor(int state, int color) {
        // The state's CardBackgroundColor attribute (set through setCardBackgroundColor) takes the colour.
        ConstraintAttribute card_background = new ConstraintAttribute("CardBackgroundColor", ConstraintAttribute.AttributeType.COLOR_TYPE, Integer.valueOf(color), false);
        ConstraintSet set = this.motionLayout.getConstraintSet(state);
        // Only the given state's constraint set is changed, so colouring the expanded state leaves
        // collapsed as it was; MotionLayout blends custom attributes between states during a
        // transition.
        set.getConstraint(R.id.content_card).mCustomConstraints.put("CardBackgroundColor", card_background);
        this.motionLayout.updateState(state, set);
    }
    
    /**
     * COMPACT and any mode other than IN_CALL and EXPANDED end in collapsed.
     */
    public void setMode(CardViewContent.PresentationMode newMode) {
        if (newMode == CardViewContent.PresentationMode.IN_CALL) {
            // Move to the in-call state
            setMotionLayoutState(R.id.in_call);
        } else if (newMode == CardViewContent.PresentationMode.EXPANDED) {
            // Expanded state uses the swipe transition
            setMotionLayoutState(R.id.expanded);
        } else {
            // Any other mode - force motion layout to collapsed state
            setMotionLayoutState(R.id.collapsed);
        }
    }
}
