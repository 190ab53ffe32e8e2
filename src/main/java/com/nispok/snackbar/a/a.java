package com.nispok.snackbar.a;

public interface a {
    public void a();
}
