/*
 * Records every edit of the field as an Action holding the start offset, the replaced text and the
 * inserted text. The watcher builds each Action in two steps: beforeTextChanged saves the slice
 * about to be replaced, and onTextChanged pairs it with the slice that was put in. history and
 * undone act as two stacks, and an Action moves between them on each undo or redo. isReplaying is
 * raised around the class's own edits, so the watcher does not record them as new history.
 */
package com.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

/**
 * Undo and redo for an EditText. Every change of its text is recorded from the point
 * setDefaultText was called; undo and redo replay the changes backwards and forwards.
 */
public class PerformEdit {

    final EditText editText;
    final LinkedList<Action> history = new LinkedList<Action>();
    final LinkedList<Action> undone = new LinkedList<Action>();
    /**
     * Raised only while this class itself changes the text, so those changes never enter history.
     */
    boolean isReplaying;
    /**
     * Carries the replaced slice from beforeTextChanged to the onTextChanged call that follows it.
     */
    CharSequence beforeText;

    public PerformEdit(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new Watcher());
    }

    /**
     * Makes text the base of a new history; the field keeps its spans when it already shows text.
     */
    public void setDefaultText(CharSequence text) {
        if (!editText.getText().toString().equals(text.toString())) {
            isReplaying = true;
            editText.setText(text);
            isReplaying = false;
        }
        // Both stacks are emptied even when the text already matched, so nothing from before this
        // call can be undone.
        history.clear();
        undone.clear();
    }

    public void undo() {
        if (history.isEmpty())
            return;
        Action a = history.removeLast();
        // Puts the old text back where the new text now sits. For example, typing "b" after "a"
        // records Action(1, "", "b"), and undo replaces the range 1..2 with "".
        replace(a.start, a.after, a.before);
        undone.addLast(a);
    }

    public void redo() {
        if (undone.isEmpty())
            return;
        Action a = undone.removeLast();
        replace(a.start, a.before, a.after);
        history.addLast(a);
    }

    void replace(int start, CharSequence old, CharSequence now) {
        Editable editable = editText.getText();
        isReplaying = true;
        // The range length comes from old, which must be exactly what the field holds at start;
        // any edit that skipped the watcher would make the offsets wrong.
        editable.replace(start, start + old.length(), now);
        isReplaying = false;
        // The caret goes to the end of the restored text, clamped to the current length.
        editText.setSelection(Math.min(start + now.length(), editable.length()));
    }

    static class Action {
        int start;
        CharSequence before, after;

        Action(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!isReplaying)
                beforeText = s.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isReplaying)
                return;
            // A fresh edit starts a new branch, so the changes that were undone can no longer be
            // redone.
            history.addLast(new Action(start, beforeText, s.subSequence(start, start + count)));
            undone.clear();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
