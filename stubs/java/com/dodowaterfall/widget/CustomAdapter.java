// Stand-in for the dodowaterfall CustomAdapter (TagAdapter's base): a plain BaseAdapter.
package com.dodowaterfall.widget;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
