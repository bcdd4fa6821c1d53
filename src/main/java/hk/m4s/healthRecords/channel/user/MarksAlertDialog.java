/*
 * Builds a non-cancelable dialog card that shows the user's name, phone, avatar and a code image,
 * all read from SpUtil preferences, along with a close button. Builder setters store values and
 * return the builder so calls can be chained. create inflates the layout, fills it from
 * preferences, and connects the close button to the negative listener. The avatar and the code
 * image each fall back to a bundled drawable when their stored URL is missing or empty.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.view.util.RoundImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;

@SuppressLint("WrongViewCast")
public class MarksAlertDialog extends Dialog {

    public MarksAlertDialog(Context context) {
        super(context);
    }

    /**
     * The Builder uses this form with R.style.Dialog as the theme.
     */
    public MarksAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The constructor always sets context, which the int setters need to resolve resource text.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * Built from the Builder's context in the constructor and read in create.
         */
        SpUtil sp;


        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set a custom content view for the Dialog.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder(Context context) {

            this.context = context;
            sp= new SpUtil(context);
        }

        /**
         * Create the custom Dialog
         */
        public MarksAlertDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MarksAlertDialog dialog = new MarksAlertDialog(context,
                    R.style.Dialog);
            // Inflated with no parent and then added with match-parent width and wrap-content
            // height.
            View layout = inflater.inflate(R.layout.dialog_quickmark_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Back and outside touches do not close the dialog, so only the close button, through
            // the negative listener, can end it from the UI.
            dialog.setCancelable(false);

            // The phone comes from the my_tel key, not from the phone key that ChannelUserFragment
            // reads.
            String my_name = sp.getString("name");
            String my_tel = sp.getString("my_tel");
            TextView my_names = (TextView) layout.findViewById(R.id.my_name);
            TextView my_phones = (TextView) layout.findViewById(R.id.my_phone);
            my_names.setText(my_name);
            my_phones.setText(my_tel);
            sp.getString("logo");
            RoundImageView my_head_img = (RoundImageView) layout.findViewById(R.id.my_head_img);
            ImageView show_marks= (ImageView) layout.findViewById(R.id.show_marks);
            // Same rule as the profile panel: a non-empty logo URL is loaded over the placeholder,
            // otherwise the placeholder is shown.
            if (sp.getString("logo") != null && !sp.getString("logo").equals("")) {
                Picasso.with(context).load(sp.getString("logo"))
                        .placeholder(R.drawable.user_avatar_big).into(my_head_img);
            } else {
                Picasso.with(context).load(R.drawable.user_avatar_big)
                        .into(my_head_img);
            }

            // codeurl is written by FriendBindActivity after a successful bind; until then the
            // bundled image appears.
            if (sp.getString("codeurl") != null && !sp.getString("codeurl").equals("")) {
                Picasso.with(context).load(sp.getString("codeurl"))
                        .placeholder(R.drawable.test).into(show_marks);
            } else {
                Picasso.with(context).load(R.drawable.test)
                        .into(show_marks);
            }

            // set the cancel button
            layout.findViewById(R.id.alert_close_btn).setVisibility(View.VISIBLE);
            // The close button is always visible, but without a negative listener it has no click
            // handler. The listener is also responsible for dismissing, because this handler only
            // forwards the click together with BUTTON_NEGATIVE.
            if (negativeButtonClickListener != null) {
                ((ImageButton) layout.findViewById(R.id.alert_close_btn))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
