// Stand-in for com.github.loperSeven:DateTimePicker (CardDatePickerDialog), written for this project
// from its callers. It is NOT that library: a plain Dialog holding an android.widget.DatePicker and a
// confirm button that hands the chosen day's millis (local midnight) to the setOnChoose callback.
package com.loper7.date_time_picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CardDatePickerDialog extends Dialog {
    private final Builder builder;

    private CardDatePickerDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(16);
            title.setPadding(40, 30, 40, 10);
            root.addView(title);
        }
        DatePicker datePicker = new DatePicker(context);
        root.addView(datePicker);
        Button confirm = new Button(context);
        confirm.setText(builder.chooseText);
        confirm.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            if (builder.onChoose != null) {
                builder.onChoose.invoke(calendar.getTimeInMillis());
            }
            dismiss();
        });
        root.addView(confirm);
        setContentView(root);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String chooseText = "确定";
        private Function1<Long, Unit> onChoose;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Accepted for the caller; the stand-in shows no focus-date line. */
        public Builder showFocusDateInfo(boolean show) {
            return this;
        }

        /** Accepted for the caller; the stand-in has no "back to now" button. */
        public Builder showBackNow(boolean show) {
            return this;
        }

        /** Accepted for the caller; the stand-in always shows year, month and day. */
        public Builder setDisplayType(int... types) {
            return this;
        }

        public Builder setOnChoose(String text, Function1<Long, Unit> onChoose) {
            this.chooseText = text;
            this.onChoose = onChoose;
            return this;
        }

        public CardDatePickerDialog build() {
            return new CardDatePickerDialog(this);
        }
    }
}
