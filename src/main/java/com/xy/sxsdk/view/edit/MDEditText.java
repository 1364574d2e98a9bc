/*
 * Compound form field that inflates a title label, an EditText, an optional right-hand image and
 * an underline, then configures them once from MDEditText XML attributes. Focus changes on the
 * inner EditText switch the title colour and the underline drawable. When the field is disabled,
 * the keyboard is hidden on focus while the cursor still shows. Accessors and setters expose the
 * inner views so callers can read the text, add watchers and attach click handlers.
 */
package com.xy.sxsdk.view.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;

public class MDEditText extends LinearLayout {
    EditText editText;
    TextView descView;
    ImageView rightImage;
    ImageView bottomLine;
    String titleDesc;
    String defaultValue;
    /**
     * This is set only from md_enable, which defaults to true; when built without attributes it
     * stays false, so the field gets TYPE_NULL.
     */
    boolean enabled;
    /**
     * A value of -1 means no length filter is installed.
     */
    int maxLength = -1;
    /**
     * This stays 0 when no attributes are given, which selects integer input below; the XML
     * default of -1 selects none.
     */
    int inputType = 0;
    /**
     * Only positive values are applied, so -1 and 0 leave the EditText's line limit unchanged.
     */
    int maxLine = -1;
    String hint = "";
    int rightImageResource;

    public MDEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public MDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attrs){
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's children directly, which is why
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sdk_view_mdedit,this);
        editText = findViewById(R.id.et_content);
        descView = findViewById(R.id.tv_desc);
        bottomLine = findViewById(R.id.iv_bottom_line);
        rightImage = findViewById(R.id.iv_menu);
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MDEditText);
            titleDesc = typedArray.getString(R.styleable.MDEditText_title_desc);
            defaultValue = typedArray.getString(R.styleable.MDEditText_default_value);
            enabled = typedArray.getBoolean(R.styleable.MDEditText_md_enable,true);
            maxLength = typedArray.getInteger(R.styleable.MDEditText_md_maxLength,-1);//最大字符长度限制
            inputType = typedArray.getInteger(R.styleable.MDEditText_md_inputType,-1);//自定义文本类型  0 数字(整数)，1 数字(包含小数点)，2 文本，3 数字密码，其余不设置
            maxLine = typedArray.getInteger(R.styleable.MDEditText_md_maxLine,-1);//设置编辑框的最大行数字，-1,不设置，表示无限制
            hint= typedArray.getString(R.styleable.MDEditText_md_hint);
            this.rightImageResource = typedArray.getResourceId(R.styleable.MDEditText_md_rightImageResource,0);
            // Recycled once read, because every value now lives in the fields.
            typedArray.recycle();
        }
        // With no attributes, the title and text are null and the hint is empty.
        descView.setText(titleDesc);
        editText.setText(defaultValue);
        editText.setHint(hint);

        if (rightImageResource !=0){
            rightImage.setImageResource(rightImageResource);
        }
        // A resource id of 0 means no image was given, so the view takes no layout space.
        rightImage.setVisibility(rightImageResource == 0?GONE:VISIBLE);
        if (!enabled){
            // TYPE_NULL blocks keyboard input, but the switch below replaces it when md_inputType
            // is 0 to 3.
            editText.setInputType(InputType.TYPE_NULL);
        }
        if (maxLength != -1){
            // Replaces any filters from the layout with one length cap; for example, maxLength 11
            // stops input beyond 11 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
      // 设置自定义文本类型
        switch (inputType){
            case 0: //数字(整数)
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);//// setInputType(int) 方法，只允许用户输入数字
                break;
            case 1: //数字(包含小数点)
                // The OR combines the number class with the decimal flag, so a decimal point is
                // accepted.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 2: //文本
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 3: //数字密码
                // The password variation on the number class masks the digits as they are typed.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            default:
                break;
                
        }
         if (maxLine > 0){
            editText.setMaxLines(maxLine);
        }
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    //点击时，键盘不显示,但是显示光标
                    if (!enabled){
                        // Focus on a disabled field can open the keyboard, so it is closed here
                        // while the cursor stays.
                        hideKeyboard();
                    }
                    descView.setTextColor(Color.parseColor("#2D97FA"));
                    bottomLine.setBackgroundResource(R.drawable.sdk_edit_bottom_blue_line);
                }else {
                    descView.setTextColor(Color.parseColor("#666666"));
                    bottomLine.setBackgroundResource(R.drawable.sdk_edit_bottom_gray_line);
                }

            }
        });
    }

    public void setText(String text){
        editText.setText(text);
    }

    public void setTitle(String title) {
        this.descView.setText(title);
    }
    public String getTextValue(){
        // Always returns a string, which is "" when the field is empty.
        return editText.getText().toString();
    }
    public void addTextWatcher(TextChangeListener textWatcher){
        // TextChangeListener is accepted by addTextChangedListener, so it is a TextWatcher.
        this.editText.addTextChangedListener(textWatcher);
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getRightImageView() {
        return rightImage;
    }
    public void setOnclickRightMenu(OnClickListener onClickListener){
        // A null listener is ignored rather than clearing one that is already set.
        if (rightImage!= null && onClickListener != null){
            rightImage.setOnClickListener(onClickListener);
        }
    }
  /**
    *
    * 设置给输入框设置点击事件
    */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickEditText(View.OnClickListener onClickListener){
       // A touch listener is used here; returning false lets the EditText still take focus and
       // place the cursor, and the callback fires on every release. It replaces any earlier touch
       // listener.
       this.editText.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                if(onClickListener!=null){
                    // The inner EditText is passed as the clicked view, not this layout.
                    onClickListener.onClick(editText);
                }
            }
            return false;
        }
    });
    }

//软件盘
    public  void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active, using this layout's window
        // token.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }


}
