// Stand-in for the TedBottomPicker image picker: a bottom sheet (built in code) with the title and a
// "Gallery" button that opens the system picker (ACTION_GET_CONTENT, image/*, request code
// REQUEST_GALLERY). A picked Uri goes to the image listener and closes the sheet; a result without a
// Uri, or no picker app, goes to the error listener. A cancelled pick leaves the sheet open.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TedBottomPicker extends BottomSheetDialogFragment {
    public static final int REQUEST_GALLERY = 2301;
    private static final String ARG_TITLE = "title";
    private static final String ARG_PEEK_HEIGHT = "peekHeight";

    private OnImageSelectedListener onImageSelectedListener;
    private OnErrorListener onErrorListener;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public interface OnErrorListener {
        void onError(String message);
    }

    public void show(FragmentManager fragmentManager) { show(fragmentManager, "TedBottomPicker"); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setPadding(0, 0, 0, pad);
            root.addView(titleView);
        }
        // Only a gallery button here, where the real picker shows a grid of recent photos with
        // camera and gallery tiles.
        Button gallery = new Button(getContext());
        gallery.setText("Gallery");
        gallery.setOnClickListener(v -> openGallery());
        root.addView(gallery);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        int peekHeight = getArguments() == null ? 0 : getArguments().getInt(ARG_PEEK_HEIGHT);
        View view = getView();
        if (peekHeight > 0 && view != null && view.getParent() instanceof View) {
            ViewGroup.LayoutParams lp = ((View) view.getParent()).getLayoutParams();
            if (lp instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof BottomSheetBehavior)
                ((BottomSheetBehavior<?>) ((CoordinatorLayout.LayoutParams) lp).getBehavior()).setPeekHeight(peekHeight);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            error("No gallery app found");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK) return;
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            error("No image was selected");
            return;
        }
        if (onImageSelectedListener != null) onImageSelectedListener.onImageSelected(uri);
        dismissAllowingStateLoss();
    }

    private void error(String message) {
        if (onErrorListener != null) onErrorListener.onError(message);
    }

    /**
     * Holds only the title, peek height and two listeners, where the real builder has further
     * options such as camera and multi-select.
     */
    public static class Builder {
        private final FragmentActivity activity;
        private OnImageSelectedListener onImageSelectedListener;
        private OnErrorListener onErrorListener;
        private int peekHeight;
        private String title;

        public Builder(FragmentActivity activity) { this.activity = activity; }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            onImageSelectedListener = listener;
            return this;
        }

        public Builder setOnErrorListener(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putInt(ARG_PEEK_HEIGHT, peekHeight);
            picker.setArguments(args);
            picker.onImageSelectedListener = onImageSelectedListener;
            picker.onErrorListener = onErrorListener;
            return picker;
        }
    }
}
