/*
 * Rejects pictures larger than FFCSConstants.MAX_IMG_SIZE when they are JPEG, PNG or BMP.
 */
package com.ff.oceanus.cs.utils;

import android.content.Context;
import android.support.v4.util.ArraySet;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public class CsImgFilter extends Filter {

    @Override
    protected Set<MimeType> constraintTypes() {
        Set<MimeType> types = new ArraySet<MimeType>(3);
        types.add(MimeType.JPEG);
        types.add(MimeType.PNG);
        types.add(MimeType.BMP);
        return types;
    }

    @Override
    public IncapableCause filter(Context context, Item item) {

        // Items outside the three constrained types are passed without a size check.
        if (!needFiltering(context, item))
            return null;

        if (item.size > FFCSConstants.MAX_IMG_SIZE) {
            // A null result accepts the item; this cause carries a localized message looked up by
            // resource name.
            return new IncapableCause(0, FFCSUtils.getStringFromResource(context, "ffcs_max_size_img"));
        }

        return null;


    }
}
