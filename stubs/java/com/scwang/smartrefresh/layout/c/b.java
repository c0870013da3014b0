// Stand-in for SmartRefreshLayout 1.1.x's listener.OnLoadMoreListener under the obfuscated name the code
// uses (layout.c.b; onLoadMore is a).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface b {
    void a(j refreshLayout);
}
