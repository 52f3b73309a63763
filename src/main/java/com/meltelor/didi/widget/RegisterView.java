/*
 * Runs a two-step phone sign-in form inside a FrameLayout: the constructor inflates a phone layout
 * and a password layout as children, and the host switches between them with showFirstStep and
 * showSmsStep. Text watchers send every edit to onFieldTextChanged, which caches the phone, sms
 * code and password, shows or hides the clear and show buttons, and sets the valid flags and
 * button backgrounds. onClick reads those cached values and flags and forwards them to whichever
 * callbacks are registered. The views are looked up in onFinishInflate, so every method that
 * touches them relies on that having run first.
 */
package com.meltelor.didi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltelor.didi.R;

/**
 * Register & Login DidiView
 */

public class RegisterView extends FrameLayout implements View.OnClickListener {

    private EditText phoneEdit;
    private ImageButton clearPhoneButton;
    private TextView phoneNextView;
    private LinearLayout privacyLayout;
    private EditText smsEdit;
    private TextView smsSendView;
    private LinearLayout smsLayout;
    private EditText passwordEdit;
    private TextView passwordNextView;
    private ImageButton clearPasswordButton;
    private ImageButton showPasswordButton;

    private TextView phoneLabelView;

    private boolean phoneValid = false;                 // phone text available or not
    private boolean passwordValid = false;              // password text available or not
    private boolean smsEnabled = true;                  // sms send button available or not
    private boolean passwordVisible = false;            // password is visible or not

    /**
     * Untrimmed text of the phone field, set by watcher 1 and passed as is to onPhoneNext.
     */
    private String phoneNumber;
    private String smsCode;     // sms code
    private String password;

    /**
     * Kept so onDetachedFromWindow can cancel it; each startCountdown replaces the reference.
     */
    private CountDownTimer countDownTimer;

    private int phoneLayoutId;
    private int passwordLayoutId;

    private View phoneLayoutView;
    private View passwordLayoutView;

    public OnPasswordCallback passwordCallback;
    public OnPhoneCallback phoneCallback;
    public OnSmsCallback smsCallback;
    private OnSmsReceivedCallback smsReceivedCallback;
    public OnPrivacyCallback privacyCallback;

    public void setPasswordCallback(OnPasswordCallback passwordCallback) {
        this.passwordCallback = passwordCallback;
    }

    public void setPhoneCallback(OnPhoneCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }

    public void setSmsCallback(OnSmsCallback smsCallback) {
        this.smsCallback = smsCallback;
    }

    public void setSmsReceivedCallback(OnSmsReceivedCallback smsReceivedCallback) {
        this.smsReceivedCallback = smsReceivedCallback;
    }

    public void setPrivacyCallback(OnPrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the RegisterView styleable attributes from the XML to choose which layouts to
        // inflate.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RegisterView, 0, 0);
        try {
            // Styleable indexes 1 and 0 select the phone and password layouts; when an attribute
            // is absent, the bundled default layout is used.
            phoneLayoutId = typedArray.getResourceId(1, R.layout.layout_phone);
            passwordLayoutId = typedArray.getResourceId(0, R.layout.layout_password);

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // The phone layout is inflated first, so it is added before the password layout; the
            // step methods pick steps by child index 0 and 1.
            phoneLayoutView = layoutInflater.inflate(phoneLayoutId, this, true);
            passwordLayoutView = layoutInflater.inflate(passwordLayoutId, this, true);
        } finally {
            // Recycling in finally returns the TypedArray even if inflation throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // With the two inflated layouts as the only children, the loop runs once for i = 0, so the
        // phone layout is hidden and only the last child stays visible.
        if (childCount > 0) {                       // except the last layout, hide others
            for (int i = 0; i < childCount - 1; i++) {
                View view = getChildAt(i);
                view.setVisibility(GONE);
            }
        }
        // bindViews must run before bindListeners, because the listeners are attached to the
        // fields it fills.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        // findViewById searches the whole subtree, so ids from both inflated layouts resolve from
        // this one view.
        phoneEdit = (EditText) findViewById(R.id.et_phone_phone);
        clearPhoneButton = (ImageButton) findViewById(R.id.iv_clear_phone_phone);
        phoneNextView = (TextView) findViewById(R.id.tv_next_phone);
        privacyLayout = (LinearLayout) findViewById(R.id.layout_privacy);

        smsEdit = (EditText) findViewById(R.id.et_sms_password);
        smsSendView = (TextView) findViewById(R.id.tv_sms_password);
        smsLayout = (LinearLayout) findViewById(R.id.ll_sms);

        passwordEdit = (EditText) findViewById(R.id.et_password_password);
        clearPasswordButton = (ImageButton) findViewById(R.id.iv_clear_password_password);
        showPasswordButton = (ImageButton) findViewById(R.id.iv_show_password_password);
        passwordNextView = (TextView) findViewById(R.id.tv_next_password);
        phoneLabelView = (TextView) findViewById(R.id.tv_phone_passwrd);
    }

    private void bindListeners() {
        phoneNextView.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        // Watcher ids are 1 for phone, 2 for sms and 3 for password; onFieldTextChanged handles 2
        // and 3 the same way.
        phoneEdit.addTextChangedListener(new TextChangeWatcherImp(1));

        smsEdit.addTextChangedListener(new TextChangeWatcherImp(2));
        passwordEdit.addTextChangedListener(new TextChangeWatcherImp(3));
        smsSendView.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        passwordNextView.setOnClickListener(this);

        privacyLayout.setOnClickListener(this);
    }

    /**
     * Ignores null or empty codes; setText fires watcher 2, which recomputes passwordValid, and
     * the cursor is then placed after the code.
     */
    public void setReceivedCode(String code) {
        if (code != null && code.length() > 0) {
            smsEdit.setText(code);
            smsEdit.setSelection(code.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear_phone_phone) {
            clearField(1);
        } else if (id == R.id.iv_clear_password_password) {
            clearField(2);
        } else if (id == R.id.tv_next_phone) {
            // phoneValid is set only by the phone watcher, so this forwards the last phone text
            // that passed the length rule; with no callback the tap does nothing.
            if (phoneValid && phoneCallback != null) {
                phoneCallback.onPhoneNext(phoneNumber);
            }
        } else if (id == R.id.tv_next_password) {
            if (passwordValid && passwordCallback != null) {
                // smsCode holds whatever the sms field contains, even when the sms row is hidden.
                passwordCallback.onPasswordNext(smsCode, password);
            }
        } else if (id == R.id.iv_show_password_password) {
            if (passwordVisible) {
                passwordVisible = false;
            } else if (!passwordVisible) {
                passwordVisible = true;
            }
            updatePasswordVisibility();
        } else if (id == R.id.tv_sms_password) {
            // smsEnabled stays false while the countdown runs, so taps during that time do not
            // reach onSmsClick.
            if (smsEnabled && smsCallback != null) {
                smsCallback.onSmsClick();
            }
        } else if (id == R.id.layout_privacy) {
            if (privacyCallback != null) {
                privacyCallback.onPrivacyClick();
            }
        }
    }

    /**
     * set the caller for the login
     */
    public interface OnPasswordCallback {
        /**
         * Receives the trimmed sms code and the trimmed password.
         */
        void onPasswordNext(String smsCode, String password);
    }

    /**
     * set the caller for the phone
     */
    public interface OnPhoneCallback {
        /**
         * Receives the phone text exactly as typed, without trimming.
         */
        void onPhoneNext(String phone);
    }

    /**
     * set the caller for the sms sent
     */
    public interface OnSmsCallback {
        void onSmsClick();
    }

    /**
     * set the caller for the sms received
     */
    public interface OnSmsReceivedCallback {

    }

    public interface OnPrivacyCallback {
        void onPrivacyClick();
    }

    /**
     * HideReturnsTransformationMethod shows the password as plain text, and
     * PasswordTransformationMethod masks it; the icon is switched to match.
     */
    private void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_eye_open));
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_eye_close));
        }
        // Puts the cursor at the length of the cached trimmed password, and skips this when the
        // password is empty.
        if (password != null && password.length() > 0) {
            passwordEdit.setSelection(password.length());
        }
    }

    /**
     * Uses 1 for phone and 2 for password, unlike the watcher ids; setting empty text fires the
     * watcher, which hides the clear button and clears the valid flag.
     */
    private void clearField(int fieldId) {
        switch (fieldId) {
            case 1:
                phoneEdit.setText("");
                break;
            case 2:
                passwordEdit.setText("");
                break;
        }
    }

    private void onFieldTextChanged(int fieldId, String text) {
        switch (fieldId) {
            case 1:
                phoneNumber = text;

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    clearPhoneButton.setVisibility(VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(GONE);
                }

                // Accepts lengths 6 to 19: "12345" (5) is rejected, "123456" (6) is accepted, and
                // 20 characters are rejected.
                if (phoneNumber == null || phoneNumber.length() <= 5 || phoneNumber.length() >= 20) {
                    phoneValid = false;
                    phoneNextView.setBackgroundResource(R.drawable.shape_btn_gray_radius50);
                } else {
                    phoneValid = true;
                    phoneNextView.setBackgroundResource(R.drawable.shape_btn_accent_radius50);
                }
                break;
            case 2:
            case 3:
                // Both fields are re-read on a change to either one, so the result always reflects
                // the current sms code and password together.
                smsCode = smsEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();

                if (password != null && password.length() > 0) {
                    clearPasswordButton.setVisibility(VISIBLE);
                    showPasswordButton.setVisibility(VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(GONE);
                    showPasswordButton.setVisibility(GONE);
                }

                // When the sms row is visible, the code must be exactly 6 characters and the
                // password 8 to 16; for example, code "1234" with password "abcdefgh" is rejected
                // here but accepted when the row is hidden.
                if (smsLayout.getVisibility() == VISIBLE) {
                    if (smsCode == null || smsCode.length() != 6 || password == null || password.length() < 8 || password.length() > 16) {
                        passwordValid = false;
                        passwordNextView.setBackgroundResource(R.drawable.shape_btn_gray_radius50);
                    } else {
                        passwordValid = true;
                        passwordNextView.setBackgroundResource(R.drawable.shape_btn_accent_radius50);
                    }
                } else {
                    if (password == null || password.length() < 8 || password.length() > 16) {
                        passwordValid = false;
                        passwordNextView.setBackgroundResource(R.drawable.shape_btn_gray_radius50);
                    } else {
                        passwordValid = true;
                        passwordNextView.setBackgroundResource(R.drawable.shape_btn_accent_radius50);
                    }
                }
                break;
        }
    }

    // the first step to input the phone
    public void showFirstStep() {
        // Shows child 0, the phone step, and hides every other child.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    // the second or third step
    public void showSmsStep(String text, boolean withSms) {
        // Child 1 becomes visible only when it is GONE, and the other children are hidden only
        // when they are VISIBLE, so INVISIBLE children keep their state.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == 1) {
                if (view.getVisibility() == GONE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // INVISIBLE keeps the row's space in the layout; this visibility also decides which rule
        // onFieldTextChanged applies the next time the text changes.
        smsLayout.setVisibility(withSms ? View.VISIBLE : INVISIBLE);
        // Places the host-supplied text in the label on the password step.
        phoneLabelView.setText(text);
    }

    public void startSmsCountdown() {
        // A 120-second lock on resending the sms.
        startCountdown(120);
    }

    public void setPhoneText(String text) {
        phoneEdit.setText(text);
        // setText fires watcher 1, so the phone state updates; text must be non-null because its
        // length is read.
        phoneEdit.setSelection(text.length());
    }

    private void startCountdown(long time) {
        // Cleared before the first tick so that a tap right after start is already blocked.
        smsEnabled = false;
        // The argument is in seconds: 120 gives a 120000 ms total with 1000 ms ticks.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                smsEnabled = false;
                // Integer division drops the fraction, so 119600 ms remaining is shown as "119s".
                long leftTime = millisUntilFinished / 1000;

                smsSendView.setText(leftTime + "s");
                smsSendView.setTextColor(Color.parseColor("#42a5f6"));
                smsSendView.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onFinish() {
                // Re-enables sending and restores the button's text, text colour and background.
                smsEnabled = true;
                smsSendView.setText(R.string.register_verification_code);
                smsSendView.setTextColor(Color.parseColor("#FFFFFF"));
                smsSendView.setBackgroundResource(R.drawable.shape_btn_accent_radius50);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running countdown stops with the view, so the timer no longer holds it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Forwards each edit of one field, tagged with that field's id, to onFieldTextChanged; the
     * before and after hooks do nothing.
     */
    private class TextChangeWatcherImp implements TextWatcher {

        private int fieldId;

        public TextChangeWatcherImp(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the field's full new text, not only the changed part.
            onFieldTextChanged(fieldId, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
