package com.example.jhuishou.interfaces;

/**
 * Click callback that receives the clicked item's index and its data.
 */
public interface OnRccItemClickListener<T> {
    void onItemClick(int position, T t);
}
