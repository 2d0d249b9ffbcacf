package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the list row holders: keeps the screen and its inflater; a subclass takes the row's
 * data, makes the row view and fills it.
 */
public abstract class BaseViewHolder {

    protected BaseActivity mActivity;
    protected LayoutInflater mInflater;

    public BaseViewHolder(BaseActivity activity) {
        mActivity = activity;
        // The inflater is bound to the activity's context, so rows inflate with the screen's
        // theme.
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Callers use the order setData, getConvertView, applyData.
     */
    public abstract void setData(Object dataObject);

    public abstract View getConvertView();

    public abstract void applyData();
}
