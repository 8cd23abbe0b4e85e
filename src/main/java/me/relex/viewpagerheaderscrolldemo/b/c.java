package me.relex.viewpagerheaderscrolldemo.b;

/**
 * The header scroll helper that BaseActivity.getScrollHelper returns; nothing calls into it.
 */
public class c
{
}
