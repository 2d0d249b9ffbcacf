package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pre/post layout records become appeared, disappeared, persistent and unused callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ViewInfoStoreTest {

    /**
     * ViewHolder is abstract, so an empty anonymous subclass is used.
     */
    private static RecyclerView.ViewHolder holder() {
        return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };
    }

    @Test
    public void processSortsRecordsIntoCallbacks() {
        final RecyclerView.ViewHolder kept = holder(), added = holder(), removed = holder(), gone = holder(),
                blinked = holder();
        final RecyclerView.ItemAnimator.ItemHolderInfo pre = new RecyclerView.ItemAnimator.ItemHolderInfo();
        final RecyclerView.ItemAnimator.ItemHolderInfo post = new RecyclerView.ItemAnimator.ItemHolderInfo();
        ViewInfoStore store = new ViewInfoStore();
        // Pre and post records give a persistent holder.
        store.addToPreLayout(kept, pre);
        store.addToPostLayout(kept, post);
        // A post record alone gives an appeared holder with a null pre-layout info.
        store.addToPostLayout(added, post);
        // A pre record alone gives a disappeared holder with a null post-layout info.
        store.addToPreLayout(removed, pre);
        store.addToPreLayout(gone, pre);
        // A pre record plus the disappeared flag still counts as disappeared.
        store.addToDisappearedInLayout(gone);
        // Appearing in pre-layout and then disappearing gives unused, with no animation.
        store.addToAppearedInPreLayoutHolders(blinked, pre);
        store.addToDisappearedInLayout(blinked);

        final List<String> calls = new ArrayList<>();
        store.process(new ViewInfoStore.ProcessCallback() {
            private String name(RecyclerView.ViewHolder h) {
                // Any holder not matched above is named "blinked".
                return h == kept ? "kept" : h == added ? "added" : h == removed ? "removed" : h == gone ? "gone" : "blinked";
            }

            public void unused(RecyclerView.ViewHolder h) {
                calls.add("unused " + name(h));
            }

            public void processDisappeared(RecyclerView.ViewHolder h, RecyclerView.ItemAnimator.ItemHolderInfo p,
                    RecyclerView.ItemAnimator.ItemHolderInfo q) {
                calls.add("disappeared " + name(h) + (p == pre) + (q == null));
            }

            public void processAppeared(RecyclerView.ViewHolder h, RecyclerView.ItemAnimator.ItemHolderInfo p,
                    RecyclerView.ItemAnimator.ItemHolderInfo q) {
                calls.add("appeared " + name(h) + (p == null) + (q == post));
            }

            public void processPersistent(RecyclerView.ViewHolder h, RecyclerView.ItemAnimator.ItemHolderInfo p,
                    RecyclerView.ItemAnimator.ItemHolderInfo q) {
                calls.add("persistent " + name(h) + (p == pre) + (q == post));
            }
        });

        // The test does not fix the order of callbacks across holders; sorting makes the check
        // independent of it.
        Collections.sort(calls);
        assertEquals("[appeared addedtruetrue, disappeared gonetruetrue, disappeared removedtruetrue, "
                + "persistent kepttruetrue, unused blinked]", calls.toString());
        // process() consumes the records, so kept is no longer in pre-layout.
        assertEquals(false, store.isInPreLayout(kept));
    }
}
