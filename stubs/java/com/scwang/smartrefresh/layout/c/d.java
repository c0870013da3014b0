// Stand-in for SmartRefreshLayout 1.1.x's listener.OnRefreshListener under the obfuscated name the code
// uses (layout.c.d; onRefresh is a_).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void a_(j refreshLayout);
}
