/*
 * Key iterator over a persistent hash trie builder that fails fast on outside changes and supports
 * remove. next records the key under the cursor before advancing. remove deletes that key through
 * the map and, if keys remain, uses insert to rebuild the cursor path from the new root to the key
 * that was next. expectedModCount is resynced after each removal the iterator makes itself.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public class HashMapKeyIterator extends TrieMapBaseIterator {
    public Object lastKey;
    public boolean canRemove;
    public final PersistentMapBuilder map;
    public int expectedModCount;

    public HashMapKeyIterator(PersistentMapBuilder hashMap, TrieNodeIterator[] trieIterators) {
        super(hashMap.root, trieIterators);
        this.map = hashMap;
        this.expectedModCount = hashMap.modCount;
    }

    /**
     * Walks from node down to moveToRootKey and sets the iterator at each level; rootShift is the
     * depth, and shift is its bit offset at five bits per level.
     */
    public final void insert(int hash, TrieNode node, Object moveToRootKey, int rootShift) {
        int shift = rootShift * 5;
        TrieNodeIterator[] bufferIterators = this.path;
        // Beyond shift 30 the node is a collision buffer of key/value pairs, scanned two slots at
        // a time; the key must be present, because the scan has no other exit.
        if (shift > 30) {
            TrieNodeIterator trieIterator = bufferIterators[rootShift];
            Object[] dataArray = node.buffer;
            trieIterator.reset(dataArray, dataArray.length, 0);
            while (true) {
                TrieNodeIterator trieIterator2 = bufferIterators[rootShift];
                if (Equality.areEqual(trieIterator2.buffer[trieIterator2.index], moveToRootKey)) {
                    break;
                } else {
                    bufferIterators[rootShift].index += 2;
                }
            }
            this.pathLastIndex = rootShift;
            return;
        }
        int bitProbe = 1 << NetworkUtils.extractBits(hash, shift);
        // If the key is stored directly in this node, this level points at its data index and the
        // walk stops; otherwise the walk records the child's index at this level and descends into
        // it.
        if (node.hasEntryAt(bitProbe)) {
            int indexBit = node.entryKeyIndex(bitProbe);
            bufferIterators[rootShift].reset(node.buffer, Integer.bitCount(node.dataMap) * 2, indexBit);
            this.pathLastIndex = rootShift;
            return;
        }
        int nodeIndex = node.nodeIndex(bitProbe);
        TrieNode childTrieNode = node.nodeAtIndex(nodeIndex);
        bufferIterators[rootShift].reset(node.buffer, Integer.bitCount(node.dataMap) * 2, nodeIndex);
        this.insert(hash, childTrieNode, moveToRootKey, rootShift + 1);
    }

    @Override
    public final Object next() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        } else if (hasMore) {
            TrieNodeIterator trieIterator = this.path[pathLastIndex];
            // The key is captured before super.next() moves the cursor, because remove needs it
            // afterwards.
            this.lastKey = trieIterator.buffer[trieIterator.index];
            this.canRemove = true;
            return super.next();
        } else {
            ErrorReporter.throwNoSuchElement();
            return null;
        }
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        if (this.hasMore) {
            if (!this.hasMore) {
                ErrorReporter.throwNoSuchElement();
                return;
            }
            TrieNodeIterator trieIterator = this.path[pathLastIndex];
            Object currentKey = trieIterator.buffer[trieIterator.index];
            Object key = this.lastKey;
            KeyMapHolder.asMutableMap(this.map).remove(key);
            // Removal can restructure the trie, so the path is rebuilt from the new root to the
            // key that was next; a null key hashes to 0.
            this.insert(currentKey != null ? currentKey.hashCode() : 0, this.map.root, currentKey, 0);
        } else {
            Object removedKey = this.lastKey;
            KeyMapHolder.asMutableMap(this.map).remove(removedKey);
        }
        this.lastKey = null;
        this.canRemove = false;
        // The iterator resyncs here so that its own removal does not trip the check in next.
        this.expectedModCount = this.map.modCount;
    }
}
