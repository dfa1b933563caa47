/*
 * Builds an AlertDialog around the dialog_rating layout with a title, a star bar and a comment
 * box. It passes the comment and a whole-number score to a caller-supplied callback when the send
 * button is pressed. The constructor does all the setup, so showDialog can be called right after
 * construction; pressing send reports the rating first and then dismisses the dialog.
 */
package org.welvoria.school.controller.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.willy.ratingbar.ScaleRatingBar;

import org.welvoria.school.R;

public class DialogRatingBar {

    private Activity activity;
    private AlertDialog dialog;
    private RateDialogInterface rateDialogInterface;
    private String title;

    /**
     * Kept as fields so the send listener reads their values at click time, not at build time.
     */
    private ScaleRatingBar rb_rate_star;
    private EditText ed_rate_comment_txt;

    public DialogRatingBar(Activity activity, String title, RateDialogInterface rateDialogInterface) {
        this.activity = activity;
        this.rateDialogInterface = rateDialogInterface;
        this.title = title;
        initDialog();
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.dialog_rating, null);
        builder.setView(view);

        rb_rate_star = (ScaleRatingBar) view.findViewById(R.id.rb_rate_star);
        ed_rate_comment_txt = (EditText) view.findViewById(R.id.ed_rate_comment_txt);
        final TextView titleView = (TextView) view.findViewById(R.id.tv_rate_title_dialog);
        Button btn_send_rate = (Button) view.findViewById(R.id.btn_send_rate);
        titleView.setText(title);
        btn_send_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getRating returns a float and the cast drops the fraction, so a rating of 3.5
                // stars reaches sendRate as 3.
                rateDialogInterface.sendRate(ed_rate_comment_txt.getText().toString(), (int) rb_rate_star.getRating());
                closeDialog();
            }
        });

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs each time the dialog becomes visible, moving input focus into the comment
                // box.
                ed_rate_comment_txt.requestFocus();
            }
        });
    }

    public void showDialog() {
        // Skips the call when the dialog is already showing, so repeated calls do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface RateDialogInterface {
        void sendRate(String comment, int score);

    }


}
