package mobi.zennotix.android.medialaan.stievie.pvr.adapters.diff;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.diff.ListDiffCallback;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingGroup;

public final class RecordingDiffCallback<T> extends ListDiffCallback<T> {

    public RecordingDiffCallback(List<T> oldItems, List<T> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Two RecordingGroup entries count as unchanged whenever their recording counts match,
     * whatever their contents. Any other pairing, including a group against a plain item, falls
     * back to the ListDiffCallback comparison.
     */
    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object oldItem = CollectionUtils.getItem(oldItems, oldPosition);
        Object newItem = CollectionUtils.getItem(newItems, newPosition);

        if (oldItem instanceof RecordingGroup && newItem instanceof RecordingGroup) {
            RecordingGroup oldRecordingGroup = (RecordingGroup) oldItem;
            RecordingGroup newRecordingGroup = (RecordingGroup) newItem;

            return oldRecordingGroup.getCount() == newRecordingGroup.getCount();
        }

        return super.areContentsTheSame(oldPosition, newPosition);
    }
}
