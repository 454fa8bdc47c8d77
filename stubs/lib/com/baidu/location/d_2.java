// Stand-in for the Baidu location SDK's listener (callers' scrambled name): receives each fix.
package com.baidu.location;

public interface d_2 {
    void a(c_2 location);
}
