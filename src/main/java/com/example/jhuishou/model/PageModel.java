/*
 * Paging state where page p starts at 1, row is fixed at 10 with no setter, and total is 0 until
 * set.
 */
package com.example.jhuishou.model;

public class PageModel {
    private int p = 1;
    private int row = 10;
    private int total;

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getRow() {
        return row;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
