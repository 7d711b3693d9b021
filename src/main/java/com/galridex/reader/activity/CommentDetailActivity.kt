package com.galridex.reader.activity

import com.galridex.reader.home.activities.BaseActivity

/** The screen of one comment and its replies; the report/block dialog stays on it after acting. */
class CommentDetailActivity : BaseActivity()
