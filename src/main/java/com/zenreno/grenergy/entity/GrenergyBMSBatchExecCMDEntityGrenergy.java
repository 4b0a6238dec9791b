/*
 * Represents one readable or writable BMS parameter for batch screens: a command code, a display
 * name, a unit label, and optional formatter and unit-conversion strategies. formatParams turns
 * reply bytes into val and showVal through formatCMDParam, scaling integers with unitSwitch when
 * one is set. setContent goes the other way, converting a user value to milli units and then to
 * command bytes. An IViewShow adapter, wrapping an EditText or a Spinner, supplies the user value
 * that setSettingValue reads. An entity can also point to a related entity through
 * setRelativeEntity.
 */
package com.zenreno.grenergy.entity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.LogUtils;

public class GrenergyBMSBatchExecCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy
{
    private final static String TAG = GrenergyBMSBatchExecCMDEntityGrenergy.class.getName();
    public final static String UNIT_P = "%";
    public final static String UNIT_MS = "mS";
    public final static String UNIT_US = "uS";
    public final static String UNIT_AH = "mAH";
    public final static String UNIT_R = "R";
    public final static String UNIT_MR = "mR";
    public final static String UNIT_TEMP = "\u2103";
    public final static String UNIT_V = "mV";
    public final static String UNIT_A = "A";
    public final static String UNIT_TIME = "S";
    public String CMDName;
	/**
	 * 方法描述: 格式化参数方法对象
	 */
    private ParamFormatGrenergy.FormatCMDParam formatCMDParam;
    private ParamFormatGrenergy.UnitSwitch unitSwitch;
    public String valUnit;

    public View mView;
    private IViewShow mViewShow;
    public String tagVal = "";
    /**
     * relativeEntity and its flag are set together only by setRelativeEntity, and both
     * constructors clear the flag.
     */
    private GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = null;
    private boolean isRelativeEntity = false;

    public void setUnitSwitch(ParamFormatGrenergy.UnitSwitch unitSwitch)
    {
        this.unitSwitch = unitSwitch;
    }

    public void setViewShow(IViewShow viewShow)
    {
        mViewShow = viewShow;
    }

    public GrenergyBMSBatchExecCMDEntityGrenergy(char cmd, String cmdName, ParamFormatGrenergy.FormatCMDParam format, ParamFormatGrenergy.UnitSwitch unit, String valUnit)
    {
        // Always starts in READ_MODE with empty content; setContent later fills in the bytes to
        // send.
        super(cmd, new byte[]
                {}, READ_MODE);
        formatCMDParam = format;
        this.unitSwitch = unit;
		this.valUnit = valUnit;
        CMDName = cmdName;
        isRelativeEntity = false;
    }
    public void setFormatCMDParam(ParamFormatGrenergy.FormatCMDParam format){
        formatCMDParam = format;
    }

    /**
     * Entities built here have no formatter, so formatParams returns false and setContent encodes
     * values with charToByteArray.
     */
    public GrenergyBMSBatchExecCMDEntityGrenergy(char cmd, byte[] cmdContent, char rwmode)
    {
        super(cmd, cmdContent, rwmode);
        isRelativeEntity = false;
        relativeEntity = null;
    }

    public IViewShow getViewShow()
    {
        return mViewShow;
    }
    /**
     * 方法描述:指令action
     */

    @Override
    public String getCmdAction()
    {
        return "com.jiabaida.xiaoxiang.ble.batchCMD";
    }

    public void setVal(float val)
    {
        this.val = val;
        showVal = Float.toString(val);
    }

    public void setSettingValue()
    {
        // Precondition: setViewShow was called and the view holds a number, because
        // Float.parseFloat throws before showVal and tagVal are updated.
        val = Float.parseFloat(mViewShow.getValue());
        showVal = mViewShow.getValue();
        tagVal = mViewShow.getValue();
    }

    public float val;
    public String showVal;

    /**
	 * 方法描述: 格式化参数
	 */
    @Override
    public boolean formatParams(byte[] recvData)
    {

        // Without a formatter nothing is parsed and false is returned. Otherwise the result is
        // true even when the formatted value is neither Integer nor String, and in that case val
        // is left as it was.
        if (formatCMDParam == null)
            return false;
		Object formatted = formatCMDParam.format(getContent(recvData));
        if (unitSwitch != null && formatted instanceof Integer)
        {
			// mill2Normal with 2 as its second argument converts the raw integer, and showVal is
			// then rewritten from the resulting float.
			setVal(unitSwitch.mill2Normal((Integer) formatted, 2));
            showVal = Float.toString(val);
		}
        else if (formatted instanceof Integer)
        {
            int val = (Integer) formatted;
            setVal(val);
            // Plain integers show without a decimal point here, for example 42 rather than 42.0.
            showVal = Integer.toString(val);
        }
		else if (formatted instanceof String)
		{
			// Text results carry no number, so val is reset to 0 while showVal keeps the text.
			setVal(0);
			showVal = formatted.toString();
        }
        return true;
    }
    /**
     * Same as formatParams(byte[]) but passes len to mill2Normal and shows plain integers through
     * Float.toString, so 42 appears as 42.0.
     */
    public boolean formatParams(byte[] recvData,int len)
    {

        if (formatCMDParam == null)
            return false;
        Object formatted = formatCMDParam.format(getContent(recvData));
        if (unitSwitch != null && formatted instanceof Integer)
        {
            setVal(unitSwitch.mill2Normal((Integer) formatted, len));
            showVal = Float.toString(val);
        }
        else if (formatted instanceof Integer)
        {
            int val = (Integer) formatted;
            setVal(val);
            showVal = Float.toString(val);
        }
        else if (formatted instanceof String)
        {
            setVal(0);
            showVal = formatted.toString();
        }
        return true;
    }
    public int getMillVal()
    {
        // Without a unitSwitch the value is truncated toward zero, so 3.9 gives 3; otherwise
        // normal2Mill converts it.
        return unitSwitch == null ? (int) val : unitSwitch.normal2Mill(val);
    }

    public void setContent(int value)
    {
        if (formatCMDParam == null)
            cmdContent = GrenergyCommonUtil.charToByteArray(value);

        else
            cmdContent = formatCMDParam.format2ByteArray(value);
        setContent(cmdContent);
    }

    public void setContent(Object value)
    {
        // showVal always takes the raw text, but val changes only when the text parses as a float.
        this.showVal = value.toString();
        try
        {
            setVal(Float.parseFloat(value.toString().trim()));
        }
        catch (NumberFormatException e)
        {

        }
        // With a unitSwitch the value is replaced by its milli form before encoding, and that step
        // parses the text again.
        if (unitSwitch != null)
        {
            value = unitSwitch.normal2Mill(Float.parseFloat(value.toString().trim()));
        }
	    if (formatCMDParam == null)
	    {
		    // Without a formatter the float is truncated to an int before charToByteArray, so 12.7
		    // is sent as 12.
		    cmdContent = GrenergyCommonUtil.charToByteArray((int) Float.parseFloat(value.toString().trim()));

	    }
	    else
	    {
		    cmdContent = formatCMDParam.format2ByteArray(value.toString().trim());
	    }
        setContent(cmdContent);
    }

    public byte[] getCmdContent()
    {
        return cmdContent;
    }
    public interface IViewShow
    {
        View getView();

        String getValue();

		void setValue(String value, String tag);

		void setValue(String value);

		void setTag(String tag);
        boolean isValueAvailable();
    }

    public static class EditViewShow implements IViewShow
    {
        public EditText mView;
        float max;
        float min;

        public EditViewShow(EditText editText)
        {
            this(editText, 0, 0);
        }

        public EditViewShow(EditText editText, float min, float max)
        {
            this.min = min;
            this.max = max;
            mView = editText;
            // Equal bounds, including the default 0 and 0, mean there is no range: no watcher is
            // attached and isValueAvailable accepts any number.
            if (min != max)
                mView.addTextChangedListener(textWatcher);
        }

        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {


                try
                {
                    // Text below min, above max or not a number gets the same message, which gives
                    // the allowed range as min~max.
                    float val = Float.parseFloat(s.toString());
                    if (val < min)
                    {
                        mView.setError("取值范围为：" + min + "~" + max);
                    }
                    else if (val > max)
                    {
                        mView.setError("取值范围为：" + min + "~" + max);
                    }

                }
                catch (Exception e)
                {
                    mView.setError("取值范围为：" + min + "~" + max);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };


        @Override
        public View getView()
        {
            return mView;
        }

        @Override
        public String getValue()
        {
            return mView.getText().toString();
        }

        @Override
        public void setValue(String value,String tag)
        {
            setTag(tag);

            setValue(value);
        }

		@Override
		public void setValue(String value)
		{
			mView.setText(value);
		}

        @Override
        public void setTag(String value)
        {
            mView.setTag(value);
        }

        @Override
        public boolean isValueAvailable()
        {
            // Parses before the range test, so empty or non-numeric text is not available even
            // when min equals max.
            try
            {
                float val = Float.parseFloat(getValue());
                return min == max || (val <= max && val >= min);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }

    }

    public static class SpinnerViewwShow implements IViewShow
    {
        private Spinner mView;

        public SpinnerViewwShow(Spinner spinner)
        {
            mView = spinner;

        }

        @Override
        public View getView()
        {
            return mView;
        }

        @Override
        public String getValue()
        {
            // The value is the selected position as text, not the item's label.
            return Integer.toString(mView.getSelectedItemPosition());
        }

        @Override
        public void setValue(String value, String tag)
        {
            // This overload ignores value and selects the position given by tag, with an empty tag
            // meaning position 0; tag must be an integer string.
            tag = tag.equals("") ? "0" : tag;
            LogUtils.i(TAG, "Spinner :" + tag + "   " + mView.getAdapter().getCount());
            mView.setSelection(Integer.parseInt(tag), true);
            mView.setTag(tag);
        }

	    @Override
	    public void setValue(String value)
	    {
		    LogUtils.i(TAG, "Spinner :" + value + "   " + mView.getAdapter().getCount());
		    // The value is parsed as a float and truncated, so "2.0" selects position 2.
		    mView.setSelection((int) Float.parseFloat(value), true);
	    }
	    @Override
        public void setTag(String value)
        {
            mView.setTag(value);
        }

        @Override
        public boolean isValueAvailable()
        {
            return true;
        }
    }

    public GrenergyBMSBatchExecCMDEntityGrenergy getRelativeEntity()
    {
        return relativeEntity;
    }

    public void setRelativeEntity(GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity)
    {
        this.relativeEntity = relativeEntity;
        // The flag becomes true even when null is passed, so isRelativeEntity reports that this
        // setter was called rather than that a link exists.
        isRelativeEntity = true;
    }

    public boolean isRelativeEntity()
    {
        return isRelativeEntity;
    }
}
