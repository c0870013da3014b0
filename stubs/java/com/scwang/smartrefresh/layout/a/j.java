// Stand-in for SmartRefreshLayout 1.1.x's api.RefreshLayout under the obfuscated name the code uses
// (layout.a.j): b(listener) = setOnRefreshListener / setOnLoadMoreListener,
// h(int) = finishRefresh(delay), g(int) = finishLoadMore(delay).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;

public interface j {
    j b(d listener);

    j b(b listener);

    j h(int delayed);

    j g(int delayed);
}
