/*
 * Integer bookmark status codes; Bookmark defaults to STATUS_ADD.
 */
package com.dralabex.supermap.bookmark.bookmark

class BookmarkStatus {
    companion object {
        const val STATUS_DELETE = -1
        const val STATUS_ADD = 1
        const val STATUS_UPDATE = 2
        const val STATUS_SYNC = 9
    }
}
