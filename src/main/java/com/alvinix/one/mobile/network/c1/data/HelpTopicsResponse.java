package com.alvinix.one.mobile.network.c1.data;

import com.alvinix.one.mobile.model.HelpTopic;

import java.util.List;

/**
 * @description: Response with help topics data
 */
public class HelpTopicsResponse extends C1Response<List<HelpTopic>> {
}
