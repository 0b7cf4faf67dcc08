/*
 * Stand-in for the loading-button library, which no registry here serves: a plain button that
 * shows "..." instead of its text while busy, with only the members the app calls.
 */
package com.github.leandroborgesferreira.loadingbutton.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.github.leandroborgesferreira.loadingbutton.presentation.State;

public class CircularProgressButton extends AppCompatButton {

    private State state = State.IDLE;
    private CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return state;
    }

    public void startAnimation() {
        if (state == State.IDLE) {
            idleText = getText();
            setText("...");
        }
        state = State.PROGRESS;
    }

    public void revertAnimation() {
        if (state == State.PROGRESS) {
            setText(idleText);
        }
        state = State.IDLE;
    }
}
