/*
 * A themed dialog that lists single-choice options as radio buttons built in code, and reports the
 * index of the option picked. setChoices gives each button the id idBase plus its position, and
 * the change listener subtracts idBase to recover that position. The setters return the dialog, so
 * calls can be chained before show.
 */
package com.example.browser.txweblibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.txweblibrary.R;

public class SimpleChooseDialog extends Dialog {

    /**
     * Offset added to each option index to form the radio button ids. It is public and static, so
     * it is shared by every instance.
     */
    public static int idBase = 1987;
    private TextView titleView;
    private RadioGroup radioGroup;

    public SimpleChooseDialog(Context context) {
        this(context, R.style.DownloadAppDialog);
    }

    /**
     * @param context
     * @param themeResId theme style
     */
    public SimpleChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_simple_choose);
        titleView = (TextView)findViewById(R.id.title_dialog_simple_choose);
        radioGroup = (RadioGroup)findViewById(R.id.rg_dialog_simple_choose);

    }

    public SimpleChooseDialog hideTitleBar(){
        // Hides the whole title row container, not only the title text.
        findViewById(R.id.rl_title_dialog_simple_choose).setVisibility(View.GONE);
        return SimpleChooseDialog.this;
    }

    public SimpleChooseDialog setChoices(String[] choices,final int selected,final OnChoiceListener listener){
        int padding_small = DensityUtils.dpToPx(getContext(),5);
        radioGroup.setPadding(padding_small, padding_small, padding_small, padding_small);
        int padding = DensityUtils.dpToPx(getContext(),10);
        int height = DensityUtils.dpToPx(getContext(),50);
        // Each call appends buttons to the group. Calling setChoices twice adds a second set whose
        // ids repeat the first set's ids.
        for (int i =0;i< choices.length;i++){
            RadioButton choiceView = new RadioButton(getContext());
            choiceView.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.FILL_PARENT,height));
            choiceView.setPadding(padding, padding_small, padding, padding_small);
            choiceView.setTextColor(0xFF575757);
            choiceView.setText(choices[i]);
            // A transparent button drawable hides the radio circle. The background selector then
            // shows which row is checked.
            choiceView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            choiceView.setBackgroundResource(R.drawable.selector_color_for_check_white_window_bg);
            if(i ==selected){
                // Passing a selected value outside 0..length-1 leaves every option unchecked.
                choiceView.setChecked(true);
            }else{
                choiceView.setChecked(false);
            }
            choiceView.setId(idBase+i);
            radioGroup.addView(choiceView);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.logInfo("cur password --- > "+checkedId);
                if(listener!=null){
                    // For example, with idBase 1987, checking the third option gives checkedId
                    // 1989 and reports index 2. The view argument is always passed as null here.
                    listener.onChoiceSelected(checkedId-idBase,null);
                }

            }
        });
        return SimpleChooseDialog.this;
    }

    public interface OnChoiceListener{
        void onChoiceSelected(int index,View choiceView);
    }
}
