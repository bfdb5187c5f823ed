// Stand-in for the GA log SDK's com.barton.log.ebarton.BaseUrl (which of the maker's log servers to use).
package com.barton.log.ebarton;

public enum BaseUrl {
    INTERNATIONAL,
    INTERNAL
}
