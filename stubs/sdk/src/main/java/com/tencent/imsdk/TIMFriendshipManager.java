/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMFriendshipManager. The
 * stand-in keeps no friend relations, so init() has nothing to load. */
package com.tencent.imsdk;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Sets up the relation data of the logged-in user; there is none in the stand-in. */
    public void init() {
    }
}
