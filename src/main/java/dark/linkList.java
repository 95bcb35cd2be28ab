/*
 * Keeps an intrusive doubly linked list of object instances, with the links and the owning list id
 * stored on the elements themselves. add pushes onto the front, remove unlinks, update walks the
 * list and drops elements flagged killme, and delete empties it and deletes each element. Each
 * list gets its own id from a static counter, starting at 1.
 */
package dark;

public class linkList {

    private static int iListCounter = 0;
    private int iListID;
    private object p_root, temp, next;
    private int  iNumElements;

    public void add(object p_prev) {                                                                                    // add object to beginning of list
        // An element is ignored if it already has a positive list id or still has a link; remove
        // resets the id to -1, so the element can be added again.
        if ((p_prev.iParentListID > 0) ||
            (p_prev.p_next != null) ||
            (p_prev.p_prev != null)) return;

        p_prev.iParentListID = iListID;
        p_prev.p_next = null;
        p_prev.p_prev = null;

        if (p_root != null) {
            p_root.p_prev = p_prev;
            p_prev.p_next = p_root;
        }
        p_root = p_prev;
        ++iNumElements;
    }

    public void update() {
        temp = p_root;

        while (temp != null) {
            // Saved before update and remove run, because remove clears temp.p_next.
            next = temp.p_next;

            if (temp.updateable) temp.update();
            if (temp.killme) {
                remove(temp);
                temp.destruct();
                if (temp.deleteMe) temp.delete();
            }

            temp = next;
        }
    }

    public void delete() {
        temp = p_root;

        while (temp != null) {
            next = temp.p_next;

            remove(temp);
            temp.delete();

            temp = next;
        }
        next = null;
        temp = null;
        p_root = null;
    }

    public void remove(object item) {
        if (item == null) return;
        item.iParentListID = -1;
        if (item != p_root) {
            item.p_prev.p_next = item.p_next;
        } else {
            p_root = item.p_next;
        }
        if (item.p_next != null) {
            item.p_next.p_prev = item.p_prev;
        }
        item.p_next = null;
        item.p_prev = null;
        --iNumElements;
    }


    public linkList() {
        p_root = null;
        temp = null;
        next = null;
        iNumElements = 0;
        iListID = 1 + iListCounter++;
    }
}
