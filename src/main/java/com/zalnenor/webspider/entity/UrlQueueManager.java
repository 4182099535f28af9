/*
 * Holds two lists of UrlInfo entries, a first and a second tier, and guards every add, remove and
 * size call with this manager's lock. The first tier wraps a CopyOnWriteArrayList and the second
 * wraps an ArrayList, each inside a synchronized list. The second tier can also be drained by
 * index.
 */
package com.zalnenor.webspider.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Title: UrlQueueManager.java</p>
 *
 * <p>Description: url队列管理器</p>
 */

public class UrlQueueManager {
    /** 第一梯队 */
    private List<UrlInfo> first_url_queue = Collections.synchronizedList(new CopyOnWriteArrayList<UrlInfo>());
    /** 第二梯队 */
    private List<UrlInfo> second_url_queue = Collections.synchronizedList(new ArrayList<UrlInfo>());

    /***************************************
     * 第一梯队操作
     ************************************/
    public synchronized List<UrlInfo> getFirstUrlQueue() {
        // Returns the live list, not a copy, so changes made through it skip this manager's lock
        // and are seen by every caller.
        return first_url_queue;
    }

    public synchronized int getFirstUrlQueueSize() {
        return first_url_queue.size();
    }

    public synchronized boolean removeFromFirstUrlQueue(UrlInfo urlInfo) {
        return first_url_queue.remove(urlInfo);
    }

    public synchronized boolean addToFirstUrlQueue(UrlInfo urlInfo) {
        return first_url_queue.add(urlInfo);
    }

    /***************************************
     * 第二梯队操作
     ************************************/
    public synchronized List<UrlInfo> getSecondUrlQueue() {
        return second_url_queue;
    }

    public synchronized int getSecondUrlQueueSize() {
        return second_url_queue.size();
    }

    public synchronized boolean removeFromSecondUrlQueue(UrlInfo urlInfo) {
        return second_url_queue.remove(urlInfo);
    }

    public synchronized boolean addToSecondUrlQueue(UrlInfo urlInfo) {
        return second_url_queue.add(urlInfo);
    }

    /** 按下标从第二梯队取出，队列为空时返回null */
    public synchronized UrlInfo removeFromSecondUrlQueue(int index) {
        // The size check only covers the empty case, which returns null; an index past the end of
        // a non-empty list still throws IndexOutOfBoundsException.
        if (second_url_queue.size() > 0)
            return second_url_queue.remove(index);
        return null;
    }
}
