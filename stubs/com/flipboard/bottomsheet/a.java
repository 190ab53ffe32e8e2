// Stand-in for the maker's BottomSheet library: BaseViewTransformer (ProGuard name a), a view
// transformer that does not dim the content; subclasses only transform the content view.
package com.flipboard.bottomsheet;

public abstract class a implements f {
    @Override
    public float a(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout layout) {
        // Always 0 here, while the library's base transformer dims in step with how far the sheet
        // has risen.
        return 0f;
    }
}
