/*
 * Shows the shared PickerConfig image list as a thumbnail grid, with an optional camera header
 * cell at position 0. Binding reads the picker images and the shared selected list from the config
 * singleton. A tap toggles selection in that same list, shows the 1-based selection order on the
 * badge, scales the thumbnail and reports the new count to the presenter. prependImage inserts a
 * new uri at the front of the config array and redraws everything. setListener has to be called
 * before any animated deselect finishes, because that animation's end action calls the listener.
 */
package com.sangcomz.fishbun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.sangcomz.fishbun.PickerConfig;
import com.sangcomz.fishbun.R;
import com.sangcomz.fishbun.constants.Constants;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.sangcomz.fishbun.ui.picker.PickerActivity;
import com.sangcomz.fishbun.ui.picker.PickerController;
import com.sangcomz.fishbun.util.RadioWithTextButton;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PickerController presenter;
    private PickerConfig        config;
    private String           albumName;
    /**
     * Notified only when an animated deselect shrink-back finishes; see animateThumb.
     */
    private AnimationEndListener listener;

    public PickerAdapter(final PickerController presenter, String albumName) {
        this.presenter = presenter;
        this.albumName = albumName;
        // Everything is read from the singleton at bind time, so changes other code makes to its
        // arrays appear on the next rebind.
        this.config    = PickerConfig.getInstance();
    }

    @Override
    public int getItemCount() {
        // Example: 10 images with the camera enabled gives 11 rows, and a null image array with
        // the camera enabled gives 1, just the header.
        int size = config.getPickerImages() == null ? 0 : config.getPickerImages().length;
        if (config.isCameraEnabled()) {
            size++;
        } else size = config.getPickerImages() == null ? 0 : size;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // MIN_VALUE marks the header type; onCreateViewHolder checks for the same value, and every
        // other position uses the default type from super.
        if (position == 0 && config.isCameraEnabled()) {
            return Integer.MIN_VALUE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder header = (HeaderViewHolder) holder;
            header.headerArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header view's context is cast to Activity, so the grid must live inside
                    // an Activity.
                    if (presenter.canTakePicture()) {
                        presenter.takePicture((Activity) header.headerArea.getContext(), albumName);
                    }
                }
            });
        }

        if (holder instanceof ThumbViewHolder) {
            // The header takes position 0, so for example position 3 with the camera enabled reads
            // image index 2.
            final int index = config.isCameraEnabled() ? position - 1 : position;

            final ThumbViewHolder thumb = (ThumbViewHolder) holder;
            final Uri uri = config.getPickerImages()[index];
            final Context context = thumb.root.getContext();
            thumb.root.setTag(uri);
            // Holders are recycled, so the button is reset and recoloured before this uri's own
            // selection state is applied.
            thumb.countButton.unselect();
            thumb.countButton.setCircleColor(config.getCircleColor());
            thumb.countButton.setTextColor(config.getTextColor());
            thumb.countButton.setStrokeColor(config.getStrokeColor());

            // indexOf gives the 0-based order in the selected list, or -1 when the uri is not
            // selected; the badge shows index plus one.
            int selectedIndex = config.getSelectedImages().indexOf(uri);
            updateCountBadge(selectedIndex, thumb);

            if (uri != null && thumb.thumbImage != null) {
                PickerConfig.getInstance().getImageAdapter().loadImage(thumb.thumbImage, uri);
            }

            thumb.countButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(thumb.root, uri);
                }
            });

            thumb.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (config.isDetailViewEnabled()) {
                        // The detail screen opens only when the context is a PickerActivity, and
                        // it receives the image index rather than the adapter position.
                        if (context instanceof PickerActivity) {
                            FragmentActivity      activity = (PickerActivity) context;
                            Intent intent = new Intent(activity, DetailActivity.class);
                            intent.putExtra(Constants.ExtraKey.POSITION.name(), index);
                            // request code of the detail screen
                            activity.startActivityForResult(intent, 130);
                        }
                    } else {
                        toggleSelection(thumb.root, uri);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_item, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.thumb_item, parent, false);
            return new ThumbViewHolder(view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerArea;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerArea = itemView.findViewById(R.id.rel_header_area);
        }
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        View       root;
        ImageView thumbImage;
        RadioWithTextButton countButton;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            thumbImage = itemView.findViewById(R.id.img_thumb_image);
            countButton = itemView.findViewById(R.id.btn_thumb_count);
        }
    }

    /**
     * Applies the state with no animation (duration 0): the thumbnail shrinks to 0.8 and shows its
     * order when selected, and returns to 1.0 otherwise. The button was already unselected during
     * bind.
     */
    private void updateCountBadge(int selectedIndex, ThumbViewHolder thumb) {
        if (selectedIndex != -1) {
            animateThumb(thumb.thumbImage, true, false);
            setCountText(thumb.countButton, String.valueOf(selectedIndex + 1));
        } else {
            animateThumb(thumb.thumbImage, false, false);
        }
    }

    /**
     * Adding is refused with a snackbar once the list holds maxCount items, while removing is
     * always allowed. Example: with a max of 3 and 3 selected, tapping an unselected image only
     * shows the message; tapping a selected one leaves 2. The views are looked up by id because
     * only the row root is passed in.
     */
    private void toggleSelection(View root, Uri uri) {
        ArrayList<Uri> selectedImages = config.getSelectedImages();
        boolean isSelected = selectedImages.contains(uri);
        int maxCount = config.getMaxCount();

        if (maxCount == selectedImages.size() && !isSelected) {
            Snackbar.make(root, config.getMessageLimitReached(), Snackbar.LENGTH_SHORT).show();
            return;
        }

        ImageView thumbImage = root.findViewById(R.id.img_thumb_image);
        RadioWithTextButton button = root.findViewById(R.id.btn_thumb_count);

        if (isSelected) {
            // Only this row's badge changes here; the listener fires when the shrink-back
            // animation ends.
            selectedImages.remove(uri);
            button.unselect();
            animateThumb(thumbImage, false, true);
        } else {
            animateThumb(thumbImage, true, true);
            selectedImages.add(uri);

            // With autoFinish on, the add that reaches maxCount ends selection at once.
            if (config.isAutoFinish() && maxCount == selectedImages.size()) {
                presenter.finishSelection();
            }
            // The new uri sits at the end of the list, so its order equals the new size.
            setCountText(button, String.valueOf(selectedImages.size()));
        }

        presenter.updateSelectedCount(selectedImages.size());

    }

    /**
     * With a maxCount of 1 the badge shows a done icon instead of a number.
     */
    public void setCountText(RadioWithTextButton button, String text) {
        if (config.getMaxCount() == 1) {
            button.setDrawable(ContextCompat.getDrawable(button.getContext(), R.drawable.ic_done_white_24dp));
        } else {
            button.setText(text);
        }

    }

    /**
     * Unlike updateCountBadge, the unselected branch only clears the button and leaves the
     * thumbnail scale as it is.
     */
    public void updateThumbState(ImageView thumb, RadioWithTextButton button, String text, boolean isSelected) {
        if (isSelected) {
            animateThumb(thumb, isSelected, false);
            if (config.getMaxCount() == 1) {
                button.setDrawable(ContextCompat.getDrawable(button.getContext(), R.drawable.ic_done_white_24dp));
            } else {
                button.setText(text);
            }
        } else {
            button.unselect();
        }

    }

    /**
     * The thumbnail scales to 0.8 when selected and to 1.0 otherwise, over 200 ms when animated or
     * instantly when not.
     */
    private void animateThumb(View view, boolean selected, boolean animate) {
        int duration = animate ? 200 : 0;
        final float scale = selected ? 0.8f : 1.0f;
        ViewCompat.animate(view)
                .setDuration(duration)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .scaleX(scale)
                .scaleY(scale)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Only an animated deselect calls the listener, which by then has to be
                        // non-null.
                        if (animate && !selected) {
                            listener.onAnimationEnd();
                        }
                    }
                })
                .start();
    }


    /**
     * Copies the current array, puts the uri at index 0 and writes a new array back to the config.
     * Example: [a, b] becomes [uri, a, b]; with the camera enabled, uri appears at adapter
     * position 1. A full refresh follows because every position shifts.
     */
    public void prependImage(Uri uri) {
        final List<Uri> newArrayList = new ArrayList<>();
        if (config.getPickerImages() != null) {
            Collections.addAll(newArrayList, config.getPickerImages());
        }
        newArrayList.add(0, uri);
        config.setPickerImages(newArrayList.toArray(new Uri[newArrayList.size()]));
        notifyDataSetChanged();
        presenter.addImage(uri);
    }

    public void setListener(AnimationEndListener listener) {
        this.listener = listener;
    }


    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
