[#-- class-path template --]héllo ${items?join(",")}
