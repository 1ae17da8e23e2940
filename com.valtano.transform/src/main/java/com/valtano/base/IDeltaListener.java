package com.valtano.base;

/** Told of structural changes below a node. */
public interface IDeltaListener
{
    void add(BaseNode node, int index);

    void change(BaseNode node);

    void refresh(BaseNode node);

    void remove(BaseNode parent, BaseNode node);
}
