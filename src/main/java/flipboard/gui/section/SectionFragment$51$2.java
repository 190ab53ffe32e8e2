/*
 * Applies the pick from the phone layout list to the tapped post. Indices 0 to 4 each force one
 * PostItemPhone layout, in the order of the labels the list was built with. Index 5 undoes any
 * forced layout. Nothing happens when the post's layout is not a PostItemPhone.
 */
package flipboard.gui.section;

import android.content.DialogInterface;

import flipboard.gui.section.item.ItemViewLayout;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;

final class SectionFragment$51$2 implements DialogInterface.OnClickListener {

    SectionFragment$51$2(SectionFragment$51 parent) {
        outer = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The cast holds because the enclosing listener opens this list only when its item view is
        // a PostItemView and the device is a phone.
        ItemViewLayout itemLayout = ((PostItemView)outer.itemView).getItemLayout();
        if(itemLayout instanceof PostItemPhone) {
            PostItemPhone phone = (PostItemPhone)itemLayout;
            if(i == 0) {
                phone.setLayout(PostItemPhone.Layout.IMAGE_TOP);
            } else 
            if(i == 1) {
                phone.setLayout(PostItemPhone.Layout.IMAGE_RIGHT);
            } else 
            if(i == 2) {
                phone.setLayout(PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT);
            } else 
            if(i == 3) {
                phone.setLayout(PostItemPhone.Layout.FULL_BLEED);
            } else 
            if(i == 4) {
                phone.setLayout(PostItemPhone.Layout.NO_IMAGE);
            } else 
            if(i == 5) {
                // Reset clears the set flag, the excerpt text and the stored layout. It then makes
                // the image visible again (0 is View.VISIBLE) and asks the container to lay out
                // anew.
                phone.layoutSet = false;
                phone.excerptView.setText((CharSequence) null);
                phone.imageView.setVisibility(0);
                phone.layout = null;
                phone.containerView.requestLayout();
            }
        }
    }

    final SectionFragment$51 outer;

}
