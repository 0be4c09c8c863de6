// Stand-in for the material-dialogs library's MaterialDialog (not served here): the builder calls the code makes, over android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.Collection;

/**
 * Collects builder settings and turns them into a plain AlertDialog in build: a single-choice list
 * that reports the tap and dismisses, an EditText when an input callback is set, and one positive
 * button, labelled "OK" if no text was given, that hands the input, then POSITIVE, to the
 * callbacks.
 */
public class MaterialDialog {

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private AlertDialog dialog;

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private int inputType = -1;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private SingleButtonCallback anyCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder items(Collection<?> collection) {
            items = new CharSequence[collection.size()];
            int i = 0;
            for (Object item : collection) {
                items[i++] = item.toString();
            }
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            anyCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog result = new MaterialDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content);
            if (items != null) {
                builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (singleChoiceCallback != null) {
                            // The item view is always null and the return value is ignored; the
                            // library passes the tapped view and lets the result decide whether
                            // the choice is kept.
                            singleChoiceCallback.onSelection(result, null, which, items[which]);
                        }
                        result.dismiss();
                    }
                });
            }
            final EditText input = inputCallback == null ? null : new EditText(context);
            if (input != null) {
                if (inputType != -1) {
                    input.setInputType(inputType);
                }
                input.setHint(inputHint);
                input.setText(inputPrefill);
                builder.setView(input);
            }
            if (positiveText != null || input != null) {
                builder.setPositiveButton(positiveText != null ? positiveText : "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (input != null) {
                            inputCallback.onInput(result, input.getText());
                        }
                        if (anyCallback != null) {
                            anyCallback.onClick(result, DialogAction.POSITIVE);
                        }
                    }
                });
            }
            result.dialog = builder.create();
            return result;
        }

        public MaterialDialog show() {
            MaterialDialog result = build();
            result.show();
            return result;
        }
    }
}
