/*
 * Binds each UserEntity to an item_user row: avatar resource, nickname, battery with a percent
 * sign, and the activated state from the chosen flag.
 */
package com.fensarel.lbsguard.mvp.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fensarel.lbsguard.mvp.model.entity.UserEntity;
import com.location.aichacha.R;

public class UserAdapter extends BaseQuickAdapter<UserEntity, BaseViewHolder> {

    public UserAdapter() {
        super(R.layout.item_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserEntity item) {
        helper.setImageResource(R.id.avatar_imageView, item.getImageId())
                .setText(R.id.name_textView, item.getNick_name())
                .setText(R.id.battery_textView, item.getBattery() + "%");
        // Set on every bind, so a recycled row never keeps another entry's state.
        helper.itemView.setActivated(item.isChoosed());
    }
}
