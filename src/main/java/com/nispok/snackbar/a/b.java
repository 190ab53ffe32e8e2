package com.nispok.snackbar.a;

public interface b {
    void a();
}
