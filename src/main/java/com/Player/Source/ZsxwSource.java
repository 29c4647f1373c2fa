package com.Player.Source;

// The zsxw DVRs are reached the same way as the others.
public class ZsxwSource extends OwspSource
{
}
